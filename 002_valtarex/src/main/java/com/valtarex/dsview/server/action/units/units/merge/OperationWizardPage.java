/*
 * Final step of the merge wizard. It reads "selectedOids" and "mergeProperties" from the form and
 * performs the same merge as MergeUnitHelper.mergeTargets: the first oid survives, and every later
 * unit's connections and properties move onto it before that unit is deleted. Failures are
 * reported through Struts errors and the "failed" result rather than by return value: a domain
 * mismatch and an SQLException give "failed", and a runtime exception is rethrown after rollback.
 * It returns "success" when the merge completes or when no oids were selected.
 */
package com.valtarex.dsview.server.action.units.units.merge;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/* -------------------------------------------------------------------
 * OperationWizardPage
 * 
 * This page is used to present and verify the wizard data, and invoke the requested operation
 * ------------------------------------------------------------------- */
public class OperationWizardPage extends WizardPage
{
    /**
     * Static, so every page instance shares the one injected TransactionManager.
     */
    @Inject
    protected static TransactionManager transaction;

    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("OperationWizardPage", "In action");
        String szSelectedOids = (String) waf.get("selectedOids");
        // "mergeProperties" must be present as a Boolean; a missing value throws
        // NullPointerException when it is unboxed.
        boolean  szMergePropertiesFlag = (Boolean)waf.get("mergeProperties");
        if(szSelectedOids != null)
        {
            String szDeleteLogNames = "";
            StringTokenizer sToken = new StringTokenizer(szSelectedOids, ",");
            String szTargetOid = sToken.nextToken();
            Long lTargetOid = new Long(szTargetOid);
            
            try
            {
            	
            	Unit targetUnit = Unit.find(transaction,lTargetOid.longValue());
        		transaction.begin();
                while(sToken.hasMoreTokens())
                {
                    String szOid = sToken.nextToken();
                    Unit srcUnit = Unit.find(transaction, new Long(szOid).longValue());
                    if(srcUnit != null)
                    {
                        // only units of the user's active domain, as the page that lists them offers
                        if(targetUnit.getDomainId() != User.getThreadUser().getActiveDomainId()
                            || srcUnit.getDomainId() != User.getThreadUser().getActiveDomainId())
                        {
                            // On a domain mismatch the page reports an unauthorized error and
                            // marks the transaction rollback-only; the finally block still ends
                            // it.
                            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unauthorized"));
                            transaction.setRollbackOnly();
                            return "failed";
                        }
                        List unitConns = srcUnit.getUserSideUnitMappings(transaction);
                        Iterator conns = unitConns.iterator();
                        while(conns.hasNext())
                        {
                        	UnitConnection uc = (UnitConnection)conns.next();
                        	
                            uc.setTargetSideUnit(targetUnit);
                            uc.save(transaction);

                        }
                        targetUnit.mergeIpAddress(transaction,srcUnit);
                        if(szMergePropertiesFlag)
                        {
                        	targetUnit.mergeProperties(transaction,srcUnit);
                        	targetUnit.save(transaction);
                        }
                        targetUnit.mergeExtendedProperties(transaction, srcUnit);
                        targetUnit.save(transaction);
                       
                        
                        // Names are NUL-joined, and the trailing separator is stripped before
                        // logging, e.g. "A\0B".
                        szDeleteLogNames += srcUnit.getName() + '\0';
                        srcUnit.delete(transaction);
                    }
                }
                if(szDeleteLogNames.length() > 0)
                    szDeleteLogNames = szDeleteLogNames.substring(0, szDeleteLogNames.length() - 1);
                AuditLogService.logUnit(AuditEvent.EVENT_UNIT_MERGE_TARGET, targetUnit,new String[]{szDeleteLogNames, targetUnit.getName()});
                AuditLogService.log(User.getThreadUser().getActiveDomain(),AuditEvent.EVENT_UNIT_DELETED,targetUnit,
                                               User.getThreadUser().getName(),new String[]{szDeleteLogNames});
            }
            catch(SQLException sqle)
            {
                Trace.logError("OperationWizardPage", "Got exception" + sqle);
                // Database failures become a global "errors.db" message and a "failed" result
                // instead of propagating.
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
                transaction.setRollbackOnly();
                return "failed";
            }
            catch(RuntimeException re)
            {
                // Runtime errors are rethrown after the rollback mark, so the finally block still
                // ends the transaction.
                transaction.setRollbackOnly();
                throw re;
            }
            finally
            {
                transaction.end();
            }
        }
        // Also reached when "selectedOids" is null, with nothing merged.
        return "success";
    }
}
