package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.group.views.TopologyViewUnitGroupListProducer;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Assign the appliances to groups defined
 */

public class NewAppUnitGroupPage extends WizardPage{

    /************************************************************************************************
     *  This method called during the initialization of the page.
     ***********************************************************************************************/
    public void init(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
    {       
        ActionUtils.CustomView cv = ActionUtils.getCustomView("unitgroups");

        // The returned item list for producing with respect to the view
        String szFilterFields = "name," + cv.getFields();        
        request.setAttribute("viewColumns", cv.getFields());
        // Items per page is stored as an Integer object so it can be used as a request attribute.
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        // Get sort value
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);
        
        // Get Root Element [dynamic]
        ElementViewNode evn =
                ElementViewHelper.getElementViewNode("unitgroups.root");
        // get matching items for current view.
        List list = TopologyViewUnitGroupListProducer.produceList(request,
                evn, szSort, szFilterFields, errors);

        request.setAttribute("items", list);
        
        // Computes the parent item name from the produced list so the page can show where in the
        // group hierarchy the list sits.
        String sParentItemName = TopologyViewUnitGroupListProducer.updateItemList(list);
        request.setAttribute("sParentItemName", sParentItemName);                
    }

    /************************************************************************************************
     *  This method called to navigate forward and backward of the page.
     ***********************************************************************************************/    
    public String navigate(String szDir, HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors)
    {           
        
        Boolean ignoreGroups = (Boolean) waf.get("noGrpSelected");         
        
        // Unboxing fails with a NullPointerException if the form never set noGrpSelected. The same
        // applies in validate.
        if (ignoreGroups)
        {                    
            // Clearing the group ids when groups are ignored keeps ids that were picked before the
            // box was ticked from being kept for the new units.
            waf.set("unitsGrpsOID", "");
        }
        
        return super.navigate(szDir, request, waf, errors);
    }

    /************************************************************************************************
     *  This method is used to validate the form input data
     ***********************************************************************************************/
    public void validate(String szNav, HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors)
    {      
        if (szNav.equals(NAV_NEXT))
        {                    
            String szUnitGroupsOids = (String) waf.get("unitsGrpsOID");
            Boolean ignoreGroups = (Boolean) waf.get("noGrpSelected");

            /*  An empty Unit Groups OIDs String means no group is
             *  selected; that is an error unless the user chose
             *  to ignore the groups.
             */

            if (szUnitGroupsOids.isEmpty() && !ignoreGroups)
            {
                errors.add("noGrpSelected",
                        new ActionError("errors.configuration." +
                                "unitgroups.nogroupError"));                                    
            }
        }         
    }
}
