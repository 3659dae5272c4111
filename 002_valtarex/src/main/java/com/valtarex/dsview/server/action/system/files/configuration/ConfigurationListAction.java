/*
 * Lists configuration files or user files owned by the user's active domain, and deletes them on
 * request; one action serves both kinds. init picks the kind and the view and edit rights from the
 * servlet path, and stores the kind as the "isConfig" request attribute, which startAction and
 * completeAction read back. startAction deletes the files named by the form's comma-separated oids
 * inside one transaction and audits their names. completeAction loads the page of files, taking
 * columns, page size and sort from the matching custom view. The injected transaction manager is
 * static, so every instance shares it.
 */
package com.valtarex.dsview.server.action.system.files.configuration;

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

/**
 * Display a list of configuration or user files in the domain.
 */
public class ConfigurationListAction extends AbstractDSViewAction
{
    /**
     * Static and injected, so all requests use the same TransactionManager; startAction pairs its
     * begin with the end in its finally block.
     */
    @Inject protected static TransactionManager transaction;

    /**
     * The form's "action" field must equal this value for the selected files to be deleted; any
     * other value deletes nothing.
     */
    private static final String ACTION_DELETE = "DELETE";

    /**
     * Checks the read and write rights for the requested file list.
     */
    public void init( ActionMapping mapping,
                      ActionForm     form,
                      ActionErrors   errors,
                      HttpServletRequest   request,
                      boolean        bInitializeForm )
    {
        Trace.logInfo("ConfigurationListAction:init", "In init");
        String szConfigPath = "/protected/system/files/configuration/view-configuration.do";
        String szUserPath = "/protected/system/files/users/view-users.do";
        RightsRule readRight = null;
        RightsRule writeRight = null;
        
        boolean isConfig = false;

        // Only these two servlet paths assign rights. Any other path leaves both null, which the
        // read check below treats as unauthorized, and isConfig stays false.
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
        
        
        // startAction and completeAction unbox this attribute without a null check, so init must
        // have run earlier in the same request.
        request.setAttribute("isConfig", new Boolean(isConfig) );
        
        // test for read rights
        if (readRight == null || !readRight.test())
        {
            Trace.logError("ConfigurationListAction:init", "no read rights");
            markUnauthorized( request );
        }
        else
        {
            // check for write rights
            if (writeRight == null || !writeRight.test())
            {
                // A user lacking only the edit right still sees the list, with "readonly" set for
                // the page.
                Trace.logError("ConfigurationListAction:init", "no write rights, setting to read only");
            	request.setAttribute("readonly", Boolean.TRUE );
            }
            DSViewI18n.getResourceBundle();
        }
    }

    /**
     * Remove the selected configuration files or user files
     */
    public ActionForward startAction( ActionMapping  mapping,
                                      ActionForm     form,
                                      ActionErrors   errors,
                                      HttpServletRequest   request )
    {
        Trace.logInfo("ConfigurationListAction:startAction", "In startAction");
        final DynaActionForm daf    = (DynaActionForm)form;
    		String szAction = (String)daf.get( "action" );
    		
        try
        {

        		List touchedFilesList = new ArrayList();
        	
            transaction.begin();
            // Each token of "oids" is parsed as a decimal id; records that no longer exist are
            // skipped.
            StringTokenizer st = new StringTokenizer( (String)daf.get( "oids" ), "," );
            while (st.hasMoreTokens())
            {
                long lOid = Long.parseLong( st.nextToken() );
                FileRecord fileRecord = FileRecord.find( transaction, lOid );
                if (fileRecord == null) continue;
              
            		// A file owned by another domain aborts the whole request as unauthorized; the
            		// finally block still ends the transaction before that forward is returned.
            		if(fileRecord.getOwnerId() != User.getThreadUser().getActiveDomainId()) 
            		{
            			Trace.logInfo("ConfigurationListAction:startAction", "File Record does not belong to user domain");
                    return sendUnauthorized( mapping, request );
            		}

                if ( szAction.equals( ACTION_DELETE )) 
                {
                	// The name is taken before the delete so the audit entry can still list it.
                	touchedFilesList.add(fileRecord.getName());
                	Trace.logInfo("ConfigurationListAction:startAction:startAction", "deleting file record");
                    fileRecord.delete( transaction );
                }
            }
            
            
            // Nothing is audited when no file was deleted.
            if(touchedFilesList.size() != 0) 
            {
            	
            		// file names separated by NUL characters
            		String szFiles = "";
            		// Names are joined with a NUL character between them and none after the last,
            		// so "a.cfg" and "b.cfg" become "a.cfg", NUL, "b.cfg".
            		Iterator iter = touchedFilesList.iterator();
            		while(iter.hasNext())
            		{
            			szFiles += (String)iter.next();
            			if(iter.hasNext()) 
                    {
                        szFiles += (char)0;
            			}
            		}
            		
            		boolean isConfig = ((Boolean)request.getAttribute("isConfig")).booleanValue();
            		
            		// The audit event type follows the file kind chosen in init.
            		if(isConfig) 
            		{
            			AuditLogService.log( User.getThreadUser().getActiveDomain(),AuditEvent.EVENT_CONFIGURATIONFILE_DELETED, 
        				    	User.getThreadUser().getName(), new String[] { szFiles });
            		}
            		else
            		{
            			AuditLogService.log( User.getThreadUser().getActiveDomain(),AuditEvent.EVENT_USERFILE_DELETED, 
    				    	User.getThreadUser().getName(), new String[] { szFiles });
            		}
            		
            }

        }
        catch (SQLException sqle)
        {
            // Marks the transaction rollback-only; the finally block then ends it.
            transaction.setRollbackOnly();
            Trace.logError("ConfigurationListAction:startAction", "Got SQLException ", sqle);
            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.db") );
        }
        finally
        {
            transaction.end();
        }
        // Any recorded error goes to the error forward; otherwise the input page is shown again.
        if (errors.size() > 0)
        {
            return sendInError( mapping );
        }
        return mapping.getInputForward();
    }

    /**
     * Fills the request with the files, columns, page size and sort the list page shows.
     */
    public void completeAction( ActionMapping   mapping,
                                ActionForm      form,
                                ActionErrors    errors,
                                HttpServletRequest    request )
    {
        Trace.logInfo("ConfigurationListAction:completeAction", "In completeAction");
        ActionUtils.CustomView cv = null;
        
        boolean isConfig = ((Boolean)request.getAttribute("isConfig")).booleanValue();
        if(isConfig) 
        {
        	cv = ActionUtils.getCustomView( "configurationfiles" );
        }
        else
        {
        	cv = ActionUtils.getCustomView( "usersfiles" );
        }

        // Filtering covers name, product code and short modification date, in addition to the
        // custom view's own columns.
        final String szFilterFields = "name,displayProductCode,lastModifiedShortMed," + cv.getFields();
        request.setAttribute( "viewColumns", cv.getFields() );
        request.setAttribute( "viewNumItems", new Integer(cv.getItemsPerPage()) );

        // Sort defaults to "name" when the request has no "sort" parameter.
        final String szSort = ActionUtils.getParameter( request, "sort", "name" );
        request.setAttribute( "sort", szSort );

        Trace.logInfo("ConfigurationListAction:completeAction", "configuration file? = " + isConfig);
        
        // file type: 1 = configuration file, 2 = user file
        Integer fileType = null;

        if(isConfig) 
        {
        	fileType = new Integer(1);
        }
        else
        {
        	fileType = new Integer(2);
        }
        
        // Only records owned by the active domain and of the chosen type are returned.
        final List list = ActionUtils.getList( request,
                                               FileRecord.class,
                                               "m_lOwnerId = ? AND m_nType = ?",
                                               new Object[] { new Long(User.getThreadUser().getActiveDomainId()), fileType },
                                               szSort,
                                               szFilterFields,
                                               true );

      Trace.logInfo("ConfigurationListAction:completeAction", "Number of files retrieved = " + list.size());
      request.setAttribute( "files", list );
    }
}
