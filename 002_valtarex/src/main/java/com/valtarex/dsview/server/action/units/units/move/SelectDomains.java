/*
 * Prepares the domain-choice page of the move wizard. It lists the sub-domains of the user's own
 * domain, leaves out the active domain, and puts an id-to-name map, sorted by value, into the
 * request as "domains". It also clears the name and in-use flags so that the next submit checks
 * those again; the license flag is not touched here.
 */
package com.valtarex.dsview.server.action.units.units.move;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class SelectDomains extends WizardPage
{
    public final static String TRACE_CONTEXT = "SelectDomains";
    
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        User user = User.getThreadUser();
        long currentDomain = user.getActiveDomainId();         
        List domainList = new ArrayList();
        try
        {
            
            // populate box, excluding current domain
            domainList = ActionUtils.getList(request, User.getThreadUser().getDomain(), "getSubDomains", null,                            
                    String.valueOf(currentDomain), 0);            
        }
        catch(SQLException sqle)
        {
            // The error is only logged, so the page shows an empty domain list instead of failing.
            Trace.logError(TRACE_CONTEXT+".init",
                    "SQL Exception getting sub domains", sqle);
        }
               
        Map availDomains = new HashMap();
        Iterator iter = domainList.iterator(); 
        
        while( iter.hasNext()) 
        {
            Domain domain = (Domain)((CachingBeanWrapper)iter.next()).getBean();
            // The active domain is filtered by oid here, so it is never offered as a move target,
            // whatever getList returned.
            if (domain.getOid() != currentDomain)
            {
                availDomains.put(new Long(domain.getOid()), domain.getName());
            }
        }
        waf.set( MoveUnitHelper.SAME_NAME_UNITS_FLAG, null);
        waf.set( MoveUnitHelper.IN_USE_UNITS_FLAG, null);
       
        request.setAttribute("domains", new ValueSortedSet(availDomains));

    }
}
