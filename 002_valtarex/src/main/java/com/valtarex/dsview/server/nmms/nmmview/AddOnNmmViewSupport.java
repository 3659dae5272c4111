package com.valtarex.dsview.server.nmms.nmmview;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.TypeOwner;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.ViewTypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmViewFeatureInterface;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.UnitViews;
import com.valtarex.dsview.server.util.nmm.metadata.ViewControls;
import com.valtarex.dsview.server.util.nmm.metadata.ViewData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnNmmViewSupport implements NmmViewFeatureInterface
{
    private static final String TRACE_CONTEXT = "AddOnNmmViewSupport";
    
    private Nmm m_nmm;
    
    private UnitViews m_UnitViews;
    
    
    private AddOnNmmViewSupport()
    {
    }

    @Override
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
    
    private AddOnNmmViewSupport(Nmm nmm, UnitViews uview)
    {
        m_nmm = nmm;
        m_UnitViews = uview;
    }  

    public static NmmViewFeatureInterface createFeature(Nmm nmm)
    {
        Trace.logInfo(TRACE_CONTEXT, "NmmViewFeatureInterface createFeature in");
 
        // The view feature works only on top of the add-on feature. Returning null, rather than
        // throwing, tells the caller this nmm has no view support.
        AddOnFeatureInterface aofi = (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");
        
        if (aofi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. Add-On Feature Interface not available.");
            return null;
        }
        UnitViews views = null;
        try
        {
            views = aofi.getViewsData();
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create feature. Unable to get elements/viewers data", noe);
            return null;
        }
        
        if (views == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to create feature. No Elements data available.");
            return null;
        }

        return new AddOnNmmViewSupport(nmm, views);
    }

    /**
     * The init method only logs. All state is set by createFeature through the private
     * constructor.
     */
    @Override
    public void registerViews(TransactionManager tzm, NmmDefinition nmmDefinition, List elementList) throws NmmOperationException
    {	    
        registerView(tzm, nmmDefinition, elementList);
    }
    
    /**
     * Create this type in TypeOwner.
     * @param tzm
     * @param tm
     * @param nmmDefinition
     * @throws SQLException
     */
    private void registerTypeOwner(TransactionManager tzm, TypeMapping tm, NmmDefinition nmmDefinition)
        throws SQLException
    {
        if ((tm != null) && (nmmDefinition != null)) 
        {
            TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
            typeOwner.setOwnerType(TypeOwner.NMM_OWNER_TYPE);        
            typeOwner.setType(tm);
            typeOwner.setNmm(nmmDefinition);
            typeOwner.add(tzm);
        }
    }
    
    /**
     * Register a view provided by FeatureInterface. It should check existing views.
     * @param tzm
     * @param nmmDefinition
     * @param elementList
     */
    private void registerView(TransactionManager tzm, NmmDefinition nmmDefinition, List elementList) throws NmmOperationException
    {
        List typeList = getViews();
       
        try
        {
        	// The appliance view is looked up once, before any element is processed, and outside
        	// the caller's transaction. It may be null, and removeApplianceViewTypeMapping then
        	// does nothing.
        	Views applianceViews = getApplianceView();
            for (Iterator iter = typeList.iterator(); iter.hasNext();)
            { 
                ViewData viewData = (ViewData) iter.next();

                TypeMapping typeMapping = null; // complete type Mapping definition that will be registered
                boolean bTreeView = true;
                boolean bScan = true;
                boolean bTopology = true;
                boolean bOperations = true;
                boolean bAdd = true;
                boolean bDelete = true;
                boolean bRights = true;
                boolean bUpdateView = false;
                    
                // Scope 0 is a system view. Its mapping must already exist, and only the two
                // built-in view names resolve to one. Any other type name leaves typeMapping null,
                // so the whole registration fails with an exception.
                if(viewData.getScope() == 0){
                    // it is in the system so preexisting Views found in the cached system list so find existing Mapping
                    Trace.logInfo(TRACE_CONTEXT, "View with System Scope[" + viewData.getType() + "]" 
                                   + " scope[" + viewData.getScope() + "]");
                    if(viewData.getType().equalsIgnoreCase("avctApplianceView")){
                        typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_APPLIANCE_VIEW, viewData.getScope());
                    } else if (viewData.getType().equalsIgnoreCase("avctTargetDeviceView")) {
                        typeMapping = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_TARGET_DEVICE_VIEW, viewData.getScope());
                    }
                    if(typeMapping == null)
                    {
                        Trace.logError(TRACE_CONTEXT, "Problem getting mapping for " 
                                       + viewData.getType());
                        throw new NmmOperationException("Problem getting mapping");
                    }
                    // system views already exist, nothing more to register
                    continue;
                } else if(viewData.getScope() == 1) {
                    // it is in the drivers list supplied Register without finding the cached system list
                    Trace.logInfo(TRACE_CONTEXT, "View with Local type [" + viewData.getType() + "]" 
                                   + " scope[" + viewData.getScope() + "]");
                    typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 10, viewData.getType(), viewData.getScope());
                    bUpdateView = true;
                } else {
                    // The scope is either VALUE_SCOPE_GLOBAL or VALUE_SCOPE_DOMAIN. If Global just do a find since only itself can register these values.
                    // if find faild to find this view in the system list then it needs to be cached.
                    // This may happen because these views can be pre-registered as Views.

                   Trace.logInfo(TRACE_CONTEXT, "View with Domain or Global Scope=" + viewData.getType() 
                                 + " scope[" + viewData.getScope() + "]");

                   // Global or domain view: look up the existing mapping first, moving it to the
                   // new scope if the view data asks for that. Only when nothing is found is a new
                   // definition loaded and the view flagged for update.
                   typeMapping = getViewTypeMapping(tzm, viewData, nmmDefinition);                   
                   if(typeMapping == null)
                   {
                       Trace.logInfo(TRACE_CONTEXT, "Problem getting mapping for " 
                                     + viewData.getType());
                       // type is not already in cache so register it. The scope modification has not been done.
                       Trace.logInfo(TRACE_CONTEXT, "Registering view type[" 
                                     + viewData.getType() + "]"
                                      + " scope[" + viewData.getScope() + "]");
                       typeMapping = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 10, viewData.getType(), viewData.getScope());
                       // The modify-scope marker is added only when the mapping had to be newly
                       // loaded. When an existing mapping was moved to the new scope,
                       // getViewTypeMapping has already set the marker.
                       if(viewData.isScopeModificationRequired() && typeMapping != null)
                       {
                           // set the modify scope flag for the old type and save it 
                           String szParam1 = appendParam1(typeMapping.getParam1());
                           typeMapping.setParam1(szParam1);
                           typeMapping.save(tzm);
                       }
                       bUpdateView = true;
                   }
                }
                //
                // Get the view control restrictions
                List contList = viewData.getViewControls();
                for (Iterator it = contList.iterator(); it.hasNext();)
                {
                    ViewControls aControl = (ViewControls) it.next();
                    // Control ids 0 to 6 each switch one restriction. Unknown ids are ignored, and
                    // controls not listed keep their defaults, which enable everything. If an id
                    // appears twice, the last entry wins.
                    switch(aControl.getControlId())
                    {
                        case 0: // scan
                            bScan = aControl.getEnable();
                            break;
                        case 1: // topology
                            bTopology = aControl.getEnable();
                            break;
                        case 2: // operations
                            bOperations = aControl.getEnable();
                            break;
                        case 3: // tree view
                            bTreeView = aControl.getEnable();
                            break;
                        case 4: // add
                            bAdd = aControl.getEnable();
                            break;
                        case 5: // delete
                            bDelete = aControl.getEnable();
                            break;
                        case 6: // rights
                            bRights = aControl.getEnable();
                            break;
                        default:
                            break;
                    }
                                          
                }
                 
                String szViewLabel = viewData.getLabelKey();
                // typeMapping is non-null here: scope 0 either finds a mapping or throws, and the
                // other branches load or find one, so this line fails with a null pointer only if
                // loadNmmTypeDefinition returns null. The view is named after the decimal text of
                // the mapping's internal value, so the lookup below and the view created further
                // down both use that string.
                String szFindViewName = typeMapping.getInternalValue() + "";  // value to create view name
                // check for the view before attempting creations
                Views fView = Views.find(tzm, "m_szName = ?", new Object[]{szFindViewName});
                // A view that already exists is updated only when this pass loaded or registered
                // its type (bUpdateView). An existing view whose mapping was only found keeps its
                // stored label and controls.
                if(fView != null && bUpdateView)
                {   // it is already registered
                    // View found so update the label and controls
                    fView.setNameResource(szViewLabel);
                    fView.setAvctTreeView(bTreeView);
                    fView.setAvctScan(bScan);
                    fView.setAvctTopology(bTopology);
                    fView.setAvctOperations(bOperations);
                    fView.setAvctAdd(bAdd);
                    fView.setAvctDelete(bDelete);
                    fView.setAvctRights(bRights);
                    fView.save(tzm);
                }
                else if(fView == null)
                {   
                    //  register Element's Type Owner

                    this.registerTypeOwner(tzm, typeMapping, nmmDefinition);

                    // create the view
                    Views newView = GlobalInjectService.getService(Views.class);
                 	// The fifth argument is always true, and it is passed in place of a control
                 	// flag. Register the type owner before creating the view so the new type has
                 	// an owner row in the same transaction.
                 	newView.addView(tzm,szFindViewName, szViewLabel, bTreeView, true, 
                 	                bScan, bTopology, bOperations, bAdd, bDelete, bRights);
                    newView.save(tzm);          
                }     
            }
            
            // At this point all the view types have been registered and the appropriate containing view selected.
            // Find which Views the Nmm Elements provided should be in and refresh/update view mappings.
            // If the view mapping already exists leave it be.
            //
            // NOTE: we may be able to use another UnitType on double check of the type owner.
            Trace.logInfo(TRACE_CONTEXT, "Iterate thru all Nmm elements to find View Mappings");
            for (Iterator iter = elementList.iterator(); iter.hasNext();)
            {       
                TypeMapping viewMap = null;
                String szViewName = "";
                String szDefaultName = "";
                long ViewId = 0;
                ElementData elementData = (ElementData) iter.next();
                boolean bElementMapped = false;
                
                TypeMapping elementMap;
                if(elementData.getScope() == 0){
                    // it is in the system so preexisting Element found in the cached system list so find existing Mapping
                	elementMap = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.UNIT_TYPE, 
                                                                     elementData.getType(), elementData.getScope());
                } else {
                    // The scope is either VALUE_SCOPE_GLOBAL, VALUE_SCOPE_DOMAIN. 
                    // If Global just do a find. If domain find or register if it is not in the cache.
                    // if find faild to find this Element in the system list then it needs to be cached.
                    // This may happen because these Elements can be pre-registered as Elements.
                
                    //see if the mapping is already in cache if not cache it.
                    elementMap = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 0, elementData.getType(), elementData.getScope());                
                }
                
                int nElementValue = elementMap.getInternalValue();
                // The owner count is taken once per element, before any of its mappings are
                // changed. The old view mappings are cleared only when at most one owner holds the
                // type, so a type shared by several add-ons keeps its existing mappings.
                int nTypeOwnerCount = TypeOwner.countByType(tzm, elementMap);  
                //      
                // Iterate through view types to remove this element from its old mapping
                // used for user defined Views.
                Iterator viter = typeList.iterator();
                while(viter.hasNext()){
                    ViewData viewData = (ViewData)viter.next();
                    if(viewData.getScope() == 1){
                        // it is in the drivers list supplied Register without finding the cached system list
                        Trace.logInfo(TRACE_CONTEXT, "View with Local type [" + viewData.getType() + "]" 
                                       + " scope[" + viewData.getScope() + "]");
                        viewMap = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 10, viewData.getType(), viewData.getScope());
                    } else {
                        // The scope is either VALUE_SCOPE_GLOBAL or VALUE_SCOPE_DOMAIN. If Global just do a find since only itself can register these values.
                        // if find faild to find this view in the system list then it needs to be cached.
                        // This may happen because these views can be pre-registered as Views.

                       Trace.logInfo(TRACE_CONTEXT, "View with Domain or Global Scope=" + viewData.getType() 
                                     + " scope[" + viewData.getScope() + "]");

                       // This uses the overload that takes the nmm id and domain, unlike the
                       // system-scope lookups, so a global or domain view type is matched within
                       // this nmm's definition.
                       viewMap = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 
                                                                     10, viewData.getType(), viewData.getScope());                  
                    }
    
                    // only rebuild the mapping when there is at most one type owner of this element
                    if(viewMap != null && nTypeOwnerCount <= 1)
                    {   
                        String szName = viewMap.getInternalValue() + "";
                        Views fView = Views.find(tzm, "m_szName = ?", new Object[]{szName});
                        if(fView != null)
                        {   
                            ViewId = fView.getOid();
                            ViewTypeMapping.deleteAll(tzm, "m_lViewsId = ? AND m_nUnitType = ?", 
                                                      new Object[]{new Long(ViewId), new Integer(nElementValue)});
                        }
                    }
                }

                // The element is always removed from the default appliance view (name "0") before
                // being re-mapped. It returns there only if some view lists it, or if the category
                // fallback below chooses the appliance view.
                removeApplianceViewTypeMapping(tzm, nElementValue, applianceViews);
                
                // Iterate through view types to find the view that contains this element.
                // Do not change this mapping if it exist.
                // register the proper value for this element's viewsId and unitType            
            	Trace.logInfo(TRACE_CONTEXT, "Iterate thru all Views to see if element [" + nElementValue + "] is mapped to it.");
                Iterator viter1 = typeList.iterator();
                while(viter1.hasNext())
                {   
                     ViewData vData = (ViewData)viter1.next();
                     String szAllElements = vData.getElementId();
                     // The element list is comma-separated and matched case-insensitively against
                     // the element id. Entries are not trimmed, so "a, b" yields " b", which never
                     // matches "b". An empty string splits to one empty token, so the length check
                     // skips it.
                     String[] aszElements = szAllElements.split(",");
                     String szElementName = "";
                     szViewName = vData.getType(); 
                     if(szAllElements.length() > 0)
                     {
                         for(int nIdx = 0 ; nIdx < aszElements.length ; nIdx++){
                            // ViewId is reset for each token. A view that cannot be found then
                            // gives a mapping with view id 0 rather than reusing the previous
                            // view's id.
                            ViewId = 0;
                            szElementName = aszElements[nIdx];
                            			
                         	// does this element belong in this view?
		                    if(szElementName.equalsIgnoreCase(elementData.getId()))
		                    {   
		                        //FOUND It is in this view type
		                        bElementMapped = true;
		                    
		                        //appliance view is the default view iff the element is defined in the view elements list
		                        if(szViewName.equalsIgnoreCase("avctApplianceView")){
		                            viewMap = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_APPLIANCE_VIEW, 0);
		                        } else if(szViewName.equalsIgnoreCase("avctTargetDeviceView")) { 
		                            viewMap = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_TARGET_DEVICE_VIEW, 0);                    
		                        } else if(vData.getScope() == 0){
		                            viewMap = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, vData.getType(), vData.getScope());
		                        } else {
		                            viewMap = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 10, vData.getType(), vData.getScope());
		                        }
		                        // A null viewMap here, for example a scope-0 view type that is not
		                        // registered, throws, and the outer catch turns that into an
		                        // NmmOperationException.
		                        szDefaultName = viewMap.getInternalValue() + "";
		                        Views  fView = Views.find(tzm, "m_szName = ?", new Object[]{szDefaultName});
		                        if(fView != null)
		                        {
		                            ViewId = fView.getOid();
		                        }
		        
		                        //SEARCH to see if it is already mapped
		                        int nfound = ViewTypeMapping.count(tzm, "m_lViewsId = ? AND m_nUnitType = ?",
		                                                           new Object[]{new Long(ViewId), new Integer(nElementValue)});
		                    
		        
		                        // add a mapping only if this element is not yet mapped to this view
		                        if(nfound < 1)
		                        {   
		                            // just update it we have already removed all the old mappings
		                            ViewTypeMapping nvmap = GlobalInjectService.getService(ViewTypeMapping.class);
		                            nvmap.addViewTypeMapping(tzm, ViewId, nElementValue, -1);
		                            nvmap.save(tzm);
		                        }
		                    }
                         }
                     }
                }
                if(!bElementMapped){
                    // it was not assigned into any existing view so find out what view to place it into
                    Trace.logInfo(TRACE_CONTEXT, "This element [" + nElementValue + "] has no view define place it in Target or Appliance View");
                    List categoryList = elementData.getCategoriesAsList();
                    // Categories are tested only when they are a single entry. An element listed
                    // as both cascade device and target device falls through to the appliance
                    // view.
                    if(categoryList.size() == 1 && categoryList.contains("avctCategoryCascadeDevice"))
                    {
                        // elements that are only cascade devices get no default view mapping
                        continue;
                    }
                
                    // This element should be in target device view 
                    if (categoryList.size() == 1 && categoryList.contains("avctCategoryTargetDevice")){
                         viewMap = TypeMapping.findTypebyExternalValue(tzm, 
                                                                       TypeMapping.VIEW_TYPE, 
                                                                       Views.UNIT_TARGET_DEVICE_VIEW, 0);
                    } else {           	  
                         // this element should be in the appliance view
                         viewMap = TypeMapping.findTypebyExternalValue(tzm, 
                                                                       TypeMapping.VIEW_TYPE, 
                                                                       Views.UNIT_APPLIANCE_VIEW, 0);
                    }
                     
                    szViewName = viewMap.getInternalValue() + "";
                         
                    Views defaultView = Views.find(tzm, "m_szName = ?", new Object[]{szViewName});
                    if(defaultView != null)
                    {
                       ViewId = defaultView.getOid();
                    }
                            
                    // ensure view was found
                    if(ViewId > 0)
                    {
                      int nfound = ViewTypeMapping.count(tzm, "m_lViewsId = ? AND m_nUnitType = ?",
                                                              new Object[]{new Long(ViewId), new Integer(nElementValue)});
                      //Check that the element is not already associated with this view
                      if(nfound < 1)
                      {
                          ViewTypeMapping nvmap = GlobalInjectService.getService(ViewTypeMapping.class);
                          nvmap.addViewTypeMapping(tzm, ViewId, nElementValue, -1);
                          nvmap.save(tzm);
                      }
                     
                    }           
                }
            }           
            
            Trace.logInfo(TRACE_CONTEXT, "Iterate all the system defined Unit Types to see if they need a Mapping to a added view.");
            // Go through the Unit array and map each system type to the added views that list it.
            for(int i = 0 ; i < Unit.InternalExternalMapping.length ; i++)
            {
                //this array is not coded so faking the key from the value.
                int nInternal = ((Integer)Unit.InternalExternalMapping[i][0]).intValue();
                String szExternal = (String)Unit.InternalExternalMapping[i][1];
                
                TypeMapping viewMap = null;
                String szViewName = "";
                String szDefaultName = "";
                long ViewId = 0;
                // Iterate through view types to find the view that contains this element.
                // Do not change this mapping if it exist.
                // register the proper value for this element's viewsId and unitType            
                // this list is organized by element list (versus Unit list) so build mapping dynamically
                Iterator viter = typeList.iterator();
                while(viter.hasNext())
                {   
                    ViewData vData = (ViewData)viter.next();
                    String szAllElements = vData.getElementId();
                    String[] aszElements = szAllElements.split(",");
                    String szElementName = "";
                    szViewName = vData.getType(); 
                    if(szAllElements.length() > 0)
                    {
                        for(int nIdx = 0 ; nIdx < aszElements.length ; nIdx++){
                           ViewId = 0;
                           szElementName = aszElements[nIdx];
                           			
                        	// does this element belong in this view?
		                    if(szElementName.equalsIgnoreCase(szExternal))
		                    {   
		                        //FOUND It is in this view Type
		                        //appliance view is the default view iff the element is defined in the view elements list
		                        if(szViewName.equalsIgnoreCase("avctApplianceView")){
		                            viewMap = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_APPLIANCE_VIEW, 0);
		                        } else if(szViewName.equalsIgnoreCase("avctTargetDeviceView")) { 
		                            viewMap = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, Views.UNIT_TARGET_DEVICE_VIEW, 0);                    
		                        } else if(vData.getScope() == 0){
		                            viewMap = TypeMapping.findTypebyExternalValue(tzm, TypeMapping.VIEW_TYPE, vData.getType(), vData.getScope());
		                        } else {
		                            viewMap = TypeMapping.loadNmmTypeDefinition(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 10, vData.getType(), vData.getScope());
		                        }
		                        szDefaultName = viewMap.getInternalValue() + "";
		                        Views  fView = Views.find(tzm, "m_szName = ?", new Object[]{szDefaultName});
		                        if(fView != null)
		                        {
		                            ViewId = fView.getOid();
		                        }
		        
		                        //SEARCH to see if it is already mapped
		                        int nfound = ViewTypeMapping.count(tzm, "m_lViewsId = ? AND m_nUnitType = ?", 
		                                                           new Object[]{new Long(ViewId), new Integer(nInternal)});
		                    
		        
		                        // add a mapping only if this unit type is not yet mapped to this view
		                        if(nfound < 1)
		                        {   
		                            ViewTypeMapping nvmap = GlobalInjectService.getService(ViewTypeMapping.class);
		                            nvmap.addViewTypeMapping(tzm, ViewId, nInternal, -1);
		                            nvmap.save(tzm);
		                        }
		                    }
                        }
                    }
                }
            }

        }  
        catch (Exception exc)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to load view types", exc);
            throw new NmmOperationException(exc);
        }
    }
    
    /**
     * Get default Appliance View
     * 
     * @return default Appliance View
     */
    private Views getApplianceView(){
    	try {
    		String szWhere = "m_szName = ?";
    		Object[] obj = {"0"};
    		
			// This uses the find overload without a transaction manager. An SQL error is swallowed
			// and reported as no appliance view.
			return Views.find(szWhere, obj);
		} catch (SQLException sqle) {
			return null;
		}
    }
    
    
    /** 
     * Removes the current Appliance view type mapping
     * 
     * @param tzm
     * @param nElementValue
     * @param applianceViews
     */
    private void removeApplianceViewTypeMapping(TransactionManager tzm, int nElementValue, Views applianceViews){
    	if(applianceViews != null){
    		try {
    			String szWhere = "m_lViewsId = ? AND m_nUnitType = ?";
        		Object[] obj = {new Long(applianceViews.getOid()), new Integer(nElementValue)};
				// SQL errors here are ignored, so a failed delete leaves the old appliance mapping
				// in place without stopping registration.
				ViewTypeMapping.deleteAll(tzm, szWhere, obj);
			} catch (SQLException sqle) {
			}
    	} 
    }    
    
    /**
     * 	This method returns the view type mapping for view types defined by the user
     * by the input nmm definition.
     *
     *@param tzm the current transaction manager
     *@param viewData the view data object used to represent a view type
     *@param nmmDefinition the nmm definition for the nmm that implements the user view type defintion
     *
     *@return complete mapping definition for the input view type
     *
     *@throws SQLException
     *@throws NmmOperationException
     */    
    private TypeMapping getViewTypeMapping(TransactionManager tzm, ViewData viewData, NmmDefinition nmmDefinition)
        throws SQLException, NmmOperationException
    {
        TypeMapping modifiedType = null; // complete type mapping definition modified if necessary

        String szType = viewData.getType();
        int nScope = viewData.getScope();
        
        // modifiedType may be null. When a scope change is requested and the mapping for the
        // original scope exists, that mapping is either merged into the new one or moved to the
        // new scope.
        modifiedType = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 
                                                            10, szType, nScope);        
        if(viewData.isScopeModificationRequired())
        {
            int nOriginalScope = viewData.getOriginalScope();
            
            TypeMapping oldType = TypeMapping.findTypebyExternalValue(tzm, nmmDefinition.getNmmId(), nmmDefinition.getDomainName(), 
                                                                      10, szType, nOriginalScope);            
            if(oldType != null)
            {
                modifiedType = modifyViewTypeMappingScope(tzm, modifiedType, 
                                                          oldType, nScope);
            }
        }
        return modifiedType;
    }

    /**
     *  This method moves/modifys the input type mapping to the proper scope. If newType is not null oldType is deleted any associated view is 
     * associated with the newType. If newType is null then the scope of the oldType is updated to the nScope value.
     *
     *  @param tzm the current TransactionManager
     *  @param newType complete type mapping definition for new scope - original scope value replaced by new scope
     *  @param oldType complete type mapping definition for original scope to be mapped
     *  @param nNewScope new scope value for input type mapping
     *
     *@return the modified TypeMapping that has been assoicated with the appropriate scope 
     *@throws SQLException
     *@throws NmmOperationException
     */
    private TypeMapping modifyViewTypeMappingScope(TransactionManager tzm, 
                                                   TypeMapping newType, TypeMapping oldType, 
                                                   int nNewScope)
        throws SQLException, NmmOperationException
    {
        TypeMapping modifiedType = null;

        // When both mappings exist, every view named after the old internal value is renamed to
        // the new value, and then the old mapping is deleted. Renaming must happen first,
        // otherwise those views would point at a removed type.
        if(newType != null)
        {
            String szWhere = "m_szName = ?";
            Object[] obj = {Integer.toString(oldType.getInternalValue())}; // original scope value

            // Set all occurrences of input old type to the new type
            List vList = Views.findAll(tzm, szWhere, obj);
            for(Iterator<Views> iter = vList.iterator(); iter.hasNext();)
            {
                Views view = iter.next();
                view.setName(Integer.toString(newType.getInternalValue()));
                view.save(tzm);
            }
            // no longer need old type mapping OK to delete
            oldType.delete(tzm);
            
            modifiedType = newType;
        }
        else
        {
            // When there is no new mapping, the old row is kept and only its scope changes, so its
            // internal value and the names of its views stay the same.
            oldType.setScope(nNewScope);
            modifiedType = oldType;
        }
        
        if(modifiedType != null)
        {
            // set the modify scope flag for the old type and save it 
            String szParam1 = appendParam1(modifiedType.getParam1()); 
            modifiedType.setParam1(szParam1);
            modifiedType.save(tzm);
        }

        return modifiedType;
    }

    /**
     *  The TypeMapping modifiedType.Param1 is used to indicated that the scope has been modified from NMM to Domain or Global.
     * Set the overwrite flag in the Parameter field for this mapping.
     *
     * @param szOriginalParam1 the original type mapping param1 value
     *
     * @return the appended param1 value
     *@throws NmmOperationException
     * 
     */
    private String appendParam1(String szOriginalParam1) throws NmmOperationException 
                                                
    {
        // an already flagged value is kept as is
        String szParam1 = szOriginalParam1;
        if(szOriginalParam1 == null)
        {
            // no pre-existing value
            szParam1 = "avctModifyScope";
        }
        else
        {
            // if the flag is not already set set it
            if(szOriginalParam1.indexOf("avctModifyScope") == -1)
            {
                szParam1 = szOriginalParam1 
                    + ";" 
                    + "avctModifyScope";
            }   
        }
        
        return szParam1;
    }
    
    @Override
    public List getViews() throws NmmOperationException       
    {
        Map views = m_UnitViews.getViewTypes();

        if (views == null) 
        {
            // A missing map gives an immutable empty list. Otherwise values come in the map's
            // iteration order, and that order decides the registration order.
            return Collections.EMPTY_LIST;
        }
        List viewList = new ArrayList();
        Iterator iter = views.entrySet().iterator();
        
        
        while(iter.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)iter.next();
            viewList.add(mapEntry.getValue());
        }
        
        return viewList;      
    }

    @Override
    public ViewData getView(String szViewType) throws NmmOperationException   
    {
        Trace.logInfo(TRACE_CONTEXT, "getView szViewType=" + szViewType);
        
        List viewList = this.getViews();
        for (Iterator iter = viewList.iterator(); iter.hasNext();)
        {
            ViewData viewData = (ViewData) iter.next();
            // The first view type that matches case-insensitively is returned. A null szViewType
            // never matches, so the result is null.
            if (viewData.getType().equalsIgnoreCase(szViewType))
            {
                return viewData;
            }
        }
        return null;       
    }
   
}
