/*
 * Edits which access rights a domain allows, using a Struts form that carries each right as a 'T'
 * or 'F' character. init loads the domain named by the form's oid and stores it in the request as
 * "item". It sets "readonly" when the domain is the signed-in user's own domain, and on first
 * display it fills the form with the current states and the right indices the parent permits.
 * startAction reads that stored domain, clears any right the parent lacks, saves the result as the
 * allow mask and writes two audit entries. The helper methods convert between byte masks, state
 * strings and comma-separated index lists.
 */
package com.valtarex.dsview.server.action.system.domains;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.DomainRightsMap;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RightsAction extends AbstractDSViewAction
{
    public void init( ActionMapping mapping,
                      ActionForm     form,
                      ActionErrors   errors,
                      HttpServletRequest   request,
                      boolean        bInitializeForm )
    {
        final DynaActionForm daf = (DynaActionForm)form;
        
        try
        {
            // The form's "oid" must hold a Long; when no domain is found, init records a not-found
            // error and returns before any request attribute is set.
            final Domain domain = Domain.find((Long)daf.get("oid"));
            if (domain == null)
            {
                errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.domain.notfound") );
                markInError( request );
                return;
            }

            // A user may view but not change the rights of the domain they belong to, and the page
            // reads "readonly" to decide which.
            if (domain.getOid() == User.getThreadUser().getDomainId())
            {
                request.setAttribute("readonly", true);
            }
            else
            {
                request.setAttribute("readonly", false);
            }
            
            request.setAttribute("item", domain);
            request.setAttribute("navLocation", "system.domains.domain.rights");
            request.setAttribute("accessRights", ",0,1,2,3,4,5,6,7");
            
            // Form fields are overwritten from the domain only when bInitializeForm is set;
            // otherwise the posted values stay as they are.
            if (bInitializeForm)
            {
                BeanUtils.copyProperties(daf, domain);

                // The states string holds the allow states followed by their inverse, as built by
                // getAccessStates.
                String states = getAccessStates(domain.getRights());
                daf.set( "authAccessRightStates", states );

                // A domain below the first level may only offer rights whose index is 'T' in its
                // parent's allow states. The top-level domain and its direct children are offered
                // all eight.
                if ((domain.getOid() != Domain.findTopLevelDomain().getOid()) &&
                    (domain.getDomainId() != Domain.findTopLevelDomain().getOid()))
                {
                    Domain parent = domain.getDomain();
                    daf.set( "authAccessRightsAvailable", this.getAccessRigthsAvaliable(parent.getRights()));
                }
                else
                { // top level domain or its direct child, so all rights available
                    daf.set( "authAccessRightsAvailable", "0,1,2,3,4,5,6,7" );
                }
            }
        }
        catch (SQLException ex)
        {
            // Database and bean-copy failures all report the same db error key and mark the
            // request in error.
            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.db") );
            markInError( request );
        }
        catch (InvocationTargetException ex)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError( request );
        }
        catch (IllegalAccessException ex)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError( request );
        }
        
        return;
    }
    
    public ActionForward startAction( ActionMapping  mapping,
                                      ActionForm     form,
                                      ActionErrors   errors,
                                      HttpServletRequest   request )
    {
        final DynaActionForm daf = (DynaActionForm)form;
        
        try
        {
            Domain domain = (Domain)request.getAttribute("item");

            String szStates = (String)daf.get("authAccessRightStates");
            // Only the first 32 characters are used: the allow half of the string getAccessStates
            // produced. The inverted half is dropped.
            String szAllowed = szStates.substring(0,32);
            // Same parent rule as in init: below the first level, requested rights are limited to
            // what the parent allows.
            if ((domain.getOid() != Domain.findTopLevelDomain().getOid()) &&
                (domain.getDomainId() != Domain.findTopLevelDomain().getOid()))
            {
                String szParent = getAccessStates(domain.getDomain().getRights());
                StringBuilder sbAllowed = new StringBuilder(szAllowed);
                // Each requested right is clamped to the parent. Any position where the parent is
                // not 'T' or 't', or which lies past the end of the parent string, becomes 'F'.
                // For example, requested "TTF" against parent "TFT" gives "TFF".
                for (int nRight=0; nRight < sbAllowed.length(); nRight++)
                {
                    char cParent = nRight < szParent.length() ? szParent.charAt(nRight) : 'F';
                    if (cParent != 'T' && cParent != 't')
                    {
                        sbAllowed.setCharAt(nRight, 'F');
                    }
                }
                szAllowed = sbAllowed.toString();
            }
            // The allow mask comes from the clamped states, while both remaining mask arguments
            // are copied from a freshly constructed Rights.
            Rights noRights = new Rights();
            Rights rights = new Rights( getAccessRights(szAllowed),
                                        noRights.getDenyMask(),
                                        noRights.getDenyMask() );
            
            DomainRightsMap drm = new DomainRightsMap(rights);
            
            domain.updateDomainRights(drm);
            
            String szAdmin = User.getThreadUser().getName();
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            
            // The change is audited twice. The first entry goes against the edited domain, with
            // the actor shown as name/domain. The second goes against the actor's own domain, with
            // the plain name.
            AuditLogService.log( domain, AuditEvent.EVENT_DOMAIN_MODIFIED,
                                 szAdmin + "/" + User.getThreadUser().getDomain().getName(),
                                 new String[] { rb.getString( "system.domains.rights.title" ), domain.getName() } );
            
            AuditLogService.log(User.getThreadUser().getDomain(), AuditEvent.EVENT_DOMAIN_MODIFIED,
                                szAdmin, new String[] { rb.getString( "system.domains.rights.title" ), domain.getName() } );
        }
        catch (SQLException ex)
        {
            // On a database error the error is recorded, and the same input page is returned as on
            // success.
            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.db") );
        }
        
        return mapping.getInputForward();
    }
    
    /**
     * Builds the form's state string: the allow states for anAllow, followed by the same states
     * with T and F swapped, so "TF" becomes "TFFT". A null mask yields two empty-rights strings
     * back to back.
     */
    protected String getAccessStates(byte[] anAllow)
    {
        new RightsHelper();
        
        String states = null;
        
        if (anAllow != null)
        {
            byte[] anBlanc = new byte[0];
            // The other two masks are empty, and the rights go into a map under key 1, which
            // RightsHelper.getRightStates receives with 0 as its first argument.
            Rights rights = new Rights(anAllow, anBlanc, anBlanc);
            Map map = new HashMap();
            map.put(1, rights);
            states = RightsHelper.getRightStates(0, map);
            // append the inverted states (T <-> F)
            states = states + states.replace('T', 'X').replace('F', 'T').replace('X', 'F');
        }
        else
        {
            states = RightsHelper.getEmptyRightsString() + RightsHelper.getEmptyRightsString();
        }
        return states;
    }
    
    /**
     * Turns a state string into an allow mask, where position n sets allow flag n. 'T' or 't' sets
     * the flag to true and 'F' or 'f' to false; any other character leaves that flag as a new
     * Rights holds it. For example, "TFT" sets flags 0 and 2 and clears flag 1.
     */
    protected byte[] getAccessRights(String szAllowedStates)
    {
        final Rights rUpdated = new Rights();

        char cState = ' ';
        for (int nRight=0; nRight < szAllowedStates.length(); nRight++)
        {
            cState = szAllowedStates.charAt(nRight);
            switch (cState)
            {
            case 'F':
            case 'f':
                rUpdated.setAllowFlag(nRight, false);
                break;
            case 'T':
            case 't':
                rUpdated.setAllowFlag(nRight, true);
                break;
            // ignore other options for now
            }
        }

        return rUpdated.getAllowMask();
    }
    
    /**
     * Lists, separated by commas, the indices whose state for anAllow is 'T' or 't'. States "FTFT"
     * give "1,3", and a null mask gives an empty string.
     */
    protected String getAccessRigthsAvaliable(byte[] anAllow)
    {
       new RightsHelper();
       String szAllowedStates = null;
       StringBuilder sb = new StringBuilder();

       char cState = ' ';

       if (anAllow != null)
       {
           byte[] anBlanc = new byte[0];
           Rights rights = new Rights(anAllow, anBlanc, anBlanc);
           Map map = new HashMap();
           map.put(1, rights);

           szAllowedStates = RightsHelper.getRightStates(0, map);

           for (int nRight=0; nRight < szAllowedStates.length(); nRight++)
           {
               cState = szAllowedStates.charAt(nRight);
               switch (cState)
               {
               case 'T':
               case 't':
                   // The comma goes before every index except the first, so the result has no
                   // leading or trailing separator.
                   if (sb.length() > 0)
                   {
                       sb.append(',');
                   }
                   sb.append(nRight);
                   break;
               // ignore other options for now
               }
           }

           return sb.toString();
       }
       else
       {
           return "";
       }
    }

}
