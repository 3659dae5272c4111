/*
 * Translates between the NMM element metadata held by an Nmm and the TypeMapping rows in the
 * database, and collects element lists for units, connections, file types and views. Lookups fetch
 * feature interfaces from the Nmm by name ("NmmElement", "NmmIdentity", "NmmView"). They then
 * query TypeMapping with the identity's id and domain name plus a numeric classification and
 * scope, and turn a missing interface or row into an NmmOperationException. The unit, file-type
 * and connection list builders instead read the "elements" XML data object through NmmAddOn and
 * return empty lists on failure. getClassification, getClassficationExternalValue and getXMLScope
 * hold the fixed name-to-code tables that these lookups depend on.
 */
package com.valtarex.dsview.server.nmms.nmmelement;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmViewFeatureInterface;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.ElementRelationship;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.ViewData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NmmElementHelper
{
    /**
     * Static transaction manager used only by the two-argument-free getTypeMapping(Nmm, String,
     * String) overload, which passes it to the overload taking an explicit TransactionManager.
     */
    @Inject
    protected static TransactionManager tranz;

    private static final String TRACE_CONTEXT = "NmmElementHelper";


    /**
     * Resolves the classification name and external type string to the internal integer value
     * stored in TypeMapping, by way of getTypeMapping(Nmm, String, String); any lookup failure
     * reaches the caller as an NmmOperationException.
     */
    public static int getInternalType(Nmm nmm, String szClassification,
        String szType) throws NmmOperationException
    {
        TypeMapping typeMapping = getTypeMapping(nmm, szClassification, szType);
        if (typeMapping == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get TypeMapping");
            throw new NmmOperationException("Unable to get TypeMapping");
        }
        return typeMapping.getInternalValue();
    }

    /**
     * Maps the classification name to its numeric code and takes the scope from the NMM element's
     * ElementData, defaulting to 0 when the element is not defined. It then queries TypeMapping by
     * identity id, domain, classification, type and scope. For example, "avctConnection" with an
     * element of scope 2 queries classification 1, scope 2. A missing identity interface, an SQL
     * error or no matching row all throw NmmOperationException.
     */
    public static TypeMapping getTypeMapping(TransactionManager tzm, Nmm nmm, String szClassification,
        String szType) throws NmmOperationException
    {
        // The element is fetched before the identity check, so a missing "NmmElement" interface
        // fails first.
        ElementData element = getElementData(nmm, szClassification, szType);
        NmmIdentityFeatureInterface nifi = ((NmmIdentityFeatureInterface)nmm.
            getFeatureInterface("NmmIdentity"));
        if (nifi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get Nmm Identity Interface");
            throw new NmmOperationException(
                "Unable to get Nmm Identity Interface");
        }
        TypeMapping typeMapping;
        
        // Throws for any classification name outside getClassification's table, before the
        // database is touched.
        int nClassification = getClassification(szClassification);
        int nScope = 0;
        
        if (element != null)
        {
            // get the scope of the element
            nScope = element.getScope();
        }
        try
        {
            typeMapping = TypeMapping.findTypebyExternalValue(tzm, nifi.getId(),
                nifi.getDomainName(), nClassification, szType, nScope);
        }
        catch (SQLException sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Problem getting type mapping", sqlException);
            throw new NmmOperationException(sqlException);
        }
        // A null result is reported with the type and scope that were searched, which helps tell a
        // wrong scope from an unknown type.
        if (typeMapping == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to find type " + szType + " " +
                nScope);
            throw new NmmOperationException("Unable to find type " +
                szType + " " + nScope);
        }
        return typeMapping;
    }
    
    /**
     * Convenience overload using the static tranz field. Every exception, including an
     * NmmOperationException from the inner overload, is logged and wrapped in a new
     * NmmOperationException.
     */
    public static TypeMapping getTypeMapping(Nmm nmm, String szClassification, String szType) throws NmmOperationException
    {
        try
        {
            return getTypeMapping(tranz, nmm, szClassification, szType);
        }
        catch (Exception sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Problem getting type mapping", sqlException);
            throw new NmmOperationException(sqlException);
        }
    }

    /**
     * Finds the TypeMapping for an event id in two database steps. It first finds the event's
     * parent category, then searches for the event under that category's oid. The order is
     * required because the second query needs the parent's oid. It also needs the event's scope
     * and its severity, passed as a string.
     */
    public static TypeMapping getEventTypeMapping(TransactionManager tzm, Nmm nmm, String szType) throws NmmOperationException
    {
        NmmElementFeatureInterface nefi = ((NmmElementFeatureInterface)nmm.getFeatureInterface("NmmElement"));
        if (nefi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get Nmm Element Interface");
            throw new NmmOperationException("Unable to get Nmm Element Interface");
        }

        NmmIdentityFeatureInterface nifi = ((NmmIdentityFeatureInterface)nmm.
            getFeatureInterface("NmmIdentity"));
        if (nifi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get Nmm Identity Interface");
            throw new NmmOperationException("Unable to get Nmm Identity Interface");
        }

        // first get the element data for event
        ElementData eventElement = nefi.getElement("avctEventId", szType);
        if (eventElement == null)
        {
            Trace.logInfo(TRACE_CONTEXT,  "Unable to find element data for event");
            throw new NmmOperationException("Unable to find element data for event");
        }

        TypeMapping parentMapping = null;
        ElementRelationship elemRelationship = null;
        // Takes the first relationship with classification 0 as the link to the parent category;
        // later matches are ignored.
        List relationships = eventElement.getRelationships();
        if (relationships != null)
        {
            Iterator relationIter = relationships.iterator();
            while (relationIter.hasNext())
            {
                ElementRelationship relationship = (ElementRelationship)relationIter.next();
                if (relationship.getClassification() == 0) // find in parent
                {
                    elemRelationship = relationship;
                    break;
                }
            }
        }

        // Without a parent relationship there is no category oid for the second query, so the
        // lookup stops here.
        if (elemRelationship == null)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to find parent of event id");
            throw new NmmOperationException("Unable to find event id parent");
        }
        // get our parent category
        TypeMapping mapping = null;
        try
        {
            // Classification 2 is the code getClassification gives "avctEventCategory"; the parent
            // is searched with the relationship's own type and scope, not the event's.
            parentMapping = TypeMapping.findTypebyExternalValue(tzm, nifi.getId(), nifi.getDomainName(),
               2, elemRelationship.getType(), elemRelationship.getScope());
            if (parentMapping == null)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to find parent category in db");
                throw new NmmOperationException("Unable to find parent category in db");
            }
            
            // Classification 3 is the code for "avctEventId". This overload takes no
            // TransactionManager and additionally filters by the parent category's oid and the
            // event severity converted to its decimal string.
            mapping = TypeMapping.findTypebyExternalValue(nifi.getId(), nifi.getDomainName(), 
               3, eventElement.getType(), parentMapping.getOid(), 
               eventElement.getScope(), String.valueOf(eventElement.getSeverity()) );
            if (mapping == null)
            {
                Trace.logInfo(TRACE_CONTEXT, "Unable to find type " +
                    eventElement.getType() + " " + eventElement.getScope());
                throw new NmmOperationException("Unable to find type " +
                    eventElement.getType() + " " + eventElement.getScope());
            }
        }
        catch(SQLException sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Problem getting type mapping", sqlException);
            throw new NmmOperationException(sqlException);
        }
        return mapping;
    }

    /**
     * Returns the element definition for a classification name and type from the "NmmElement"
     * feature interface. A missing interface throws, while an undefined element is passed back as
     * whatever getElement returns.
     */
    public static ElementData getElementData(Nmm nmm, String szClassification,
        String szType) throws NmmOperationException
    {
        // now lets convert the type so we can get the type mapping
        NmmElementFeatureInterface nefi = ((NmmElementFeatureInterface)nmm.
            getFeatureInterface("NmmElement"));
        if (nefi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get Nmm Element Interface");
            throw new NmmOperationException("Unable to get Nmm Element Interface");
        }

        return nefi.getElement(szClassification, szType);
    }

    /**
     * Fixed table from classification name to the numeric code used in TypeMapping queries. The
     * comparison is case-sensitive, and null or any other name throws NmmOperationException.
     */
    public static int getClassification(String szClassification) throws
        NmmOperationException
    {
        if ("avctUnit".equals(szClassification))
        {
            return 0;
        }
        else if ("avctConnection".equals(szClassification))
        {
            return 1;
        }
        else if ("avctEventCategory".equals(szClassification))
        {
            return 2;
        }
        else if ("avctEventId".equals(szClassification))
        {
            return 3;
        }
        else if ("avctUnitCustomizedColumn".equals(szClassification))
        {
            return 11;
        }
        Trace.logInfo(TRACE_CONTEXT, "Unsupported Classification " + szClassification);
        throw new NmmOperationException("Unsupported Classification " + szClassification);
    }

    /**
    *  Converts a DSView Classfication to the XML Classfication
    */
    public static String getClassficationExternalValue(int nDSViewClassfication)
    {
        // Stays null for codes outside the table, so unknown codes yield null rather than an
        // exception; the cases mirror getClassification exactly.
        String szClassification = null;
        switch (nDSViewClassfication)
        {
            case 0:
                szClassification = "avctUnit";
                break;
            case 1:
                szClassification = "avctConnection";
                break;
            case 2:
                szClassification = "avctEventCategory";
                break;
            case 3:
                szClassification = "avctEventId";
                break;
            case 11:
                szClassification = "avctUnitCustomizedColumn";
                break;
            default:
                break;
        }
        return szClassification;
    }
    
    /**
     * Converts the internal unit type to its external string through the UNIT_TYPE mapping, then
     * scans all unit elements for one whose type equals that string. It returns the first match,
     * or null when the mapping or element is absent.
     */
    public static ElementData getUnitData(Nmm nmm, int unitType)
    {
        String szUnitTypeExternalValue = null;
        
        try
        {
            szUnitTypeExternalValue = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, unitType);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "UnitType " + unitType + " doesn't exist.");
        }
        
        if (szUnitTypeExternalValue == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "UnitType " + unitType + " doesn't exist.");
            return null;
        }
        
        // Find the ElementData for szUnitTypeExternalValue among the unit elements
        List unitList = getUnitDataList(nmm);
        Iterator unitIter = unitList.iterator();
        while (unitIter.hasNext())
        {
            ElementData aData = (ElementData)unitIter.next();
            if (aData.getType().equals(szUnitTypeExternalValue))
            {
                return aData;
            }
        }
        return null;
    }
    
    /**
     * Same two-step search as getUnitData, but through the CONNECTION_TYPE mapping and the
     * "avctConnection" elements; it returns null if the type has no external value or no element
     * matches.
     */
    public static ElementData getUnitConnectionData(Nmm nmm, int nConnectionType)
    {
        String szUnitConnectionTypeExternalValue = null;
        
        try
        {
            szUnitConnectionTypeExternalValue = TypeMapping.getTypeExtValue(TypeMapping.CONNECTION_TYPE, nConnectionType);
        }
        catch (SQLException sqle)
        {
            Trace.logInfo(TRACE_CONTEXT, "nConnectionType " + nConnectionType + " doesn't exist.");
        }
        
        if (szUnitConnectionTypeExternalValue == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "nConnectionType " + nConnectionType + " doesn't exist.");
            return null;
        }
        
        // Find the ElementData for szUnitConnectionTypeExternalValue among the connection elements
        List ucList = getElemDataConnectionList(nmm);
        Iterator ucIter = ucList.iterator();
        while (ucIter.hasNext())
        {
            ElementData aData = (ElementData)ucIter.next();
            if (aData.getType().equals(szUnitConnectionTypeExternalValue))
            {
                return aData;
            }
        }
        
        return null;
    }

    
    /**
     * Copies every "avctUnit" element definition from the NMM's "elements" data object into a new
     * list, in the map's value order.
     */
    public static List getUnitDataList(Nmm nmm)
    {
        List list = new ArrayList();
        
        if (nmm == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Nmm is null.");
            // Each failure path returns Collections.emptyList(), which cannot be modified, whereas
            // a successful call returns a fresh modifiable ArrayList.
            return Collections.emptyList();
        }

        // The element interface is only checked for presence; the data itself comes from the
        // NmmAddOn XML object below.
        NmmElementFeatureInterface nefi = ((NmmElementFeatureInterface)nmm.
            getFeatureInterface("NmmElement"));
        if (nefi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get Nmm Element Interface");
            return Collections.emptyList();
        }
        
        // Assumes the Nmm is also an NmmAddOn; the "elements" object holds element definitions
        // grouped by classification name.
        Elements elements = (Elements)((NmmAddOn)nmm).
            getXmlDataObject("elements");
        if (elements == null)
        {
            return Collections.emptyList();
        }    
        Map unitMap = elements.getElementTypes("avctUnit");
        if (unitMap == null || unitMap.size() == 0)
        {
            return Collections.emptyList();
        }
        
        Iterator unitIter = unitMap.values().iterator();
        while (unitIter.hasNext())
        {
            list.add(unitIter.next());
        }
        
        return list;
    }
    
    /**
     * Same pattern as getUnitDataList, collecting the element definitions registered under
     * "avctFile".
     */
    public static List getFileTypeDataList(Nmm nmm)
    {
        List list = new ArrayList();
        
        if (nmm == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Nmm is null.");
            return Collections.emptyList();
        }

        NmmElementFeatureInterface nefi = ((NmmElementFeatureInterface)nmm.
            getFeatureInterface("NmmElement"));
        if (nefi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get Nmm Element Interface");
            return Collections.emptyList();
        }
        
        Elements elements = (Elements)((NmmAddOn)nmm).
            getXmlDataObject("elements");
        if (elements == null)
        {
            return Collections.emptyList();
        }    
        Map fileTypeMap = elements.getElementTypes("avctFile");
        if (fileTypeMap == null || fileTypeMap.size() == 0)
        {
            return Collections.emptyList();
        }
        
        Iterator iter = fileTypeMap.values().iterator();
        while (iter.hasNext())
        {
            list.add(iter.next());
        }
        
        return list;
    }

    
    /**
     * Collects the "avctConnection" element definitions. Unlike the unit and file-type builders,
     * every failure path here returns the same modifiable empty ArrayList.
     */
    public static List getElemDataConnectionList(Nmm nmm)
    {
        List listElemData = new ArrayList();
        
        NmmElementFeatureInterface nefi = ((NmmElementFeatureInterface)nmm.
            getFeatureInterface("NmmElement"));
        
        if (nefi == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get Nmm Element Interface");
            
            return listElemData;
        }

        
        Elements elements = (Elements)((NmmAddOn)nmm).
            getXmlDataObject("elements");
        
        if (elements == null)
        {
            return listElemData;
        }    
        
        Map mapElemDataTypes = elements.getElementTypes("avctConnection");
        
        if (mapElemDataTypes == null || mapElemDataTypes.size() == 0)
        {
            return listElemData;
        }
        
        Iterator iter = mapElemDataTypes.values().iterator();
        
        while (iter.hasNext())
        {
            ElementData elemData = (ElementData)iter.next();
            listElemData.add(elemData);
        }

        return listElemData;
    }
    
    
    /**
     * Maps a scope name, ignoring case, to its numeric scope. The mapping is avctSystem to 0,
     * avctLocal to 1, avctGlobal to 2 and avctDomain to 3. Null or empty defaults to 1, so "" and
     * "AVCTLOCAL" both give 1, and any other text throws ExceptionRequestFailed.
     */
    public static int getXMLScope(String szScope) throws ExceptionRequestFailed 
    {
        if (szScope==null || szScope.length()==0) {
            // default value avctLocal
            return 1;
        } else {
            if (szScope.equalsIgnoreCase("avctLocal")) {
                return 1;
            } else if (szScope.equalsIgnoreCase("avctDomain")) {
                return 3;
            } else if (szScope.equalsIgnoreCase("avctGlobal")) {
                return 2;
            } else if (szScope.equalsIgnoreCase("avctSystem")) {
                return 0;
            } else {
                throw new ExceptionRequestFailed(
                    " Expecting 'avctLocal|avctSystem|avctDomain|avctGlobal'  instead get scope " + szScope);
            }
        }
    }    


    /**
     * Returns the unit element definitions that belong to a view identified by its internal value
     * given as a string. Views 0, 2, 3 and 5 go to getApplianceViewUnitElementData. Any other view
     * is resolved through the VIEW_TYPE mapping to a view name, its comma-separated element ids
     * are read, and only unit elements whose id is in that list are kept.
     */
    public static List getViewUnitElementDatas(String szViewInternalValue, Nmm nmm)
    {
        List unitElementDataList = new ArrayList();
        
        try
        {
            int nViewType = Integer.parseInt(szViewInternalValue);
            
            if (nViewType==0 || nViewType==2 || nViewType==3  || nViewType==5) 
            {
                // these view types list the units not bound to a specific view
                return getApplianceViewUnitElementData(nmm);
            }
            
            // If no mapping or view is found, the id list stays empty and the filter below yields
            // an empty result.
            TypeMapping viewMapping = TypeMapping.findTypebyInternalValue(TypeMapping.VIEW_TYPE, nViewType);
            
            List nmmViewUnitElementList = new ArrayList();
            
            if (viewMapping != null)
            {
                NmmViewFeatureInterface nvei = ((NmmViewFeatureInterface)nmm.
                       getFeatureInterface("NmmView"));
                if (nvei != null)
                {
                    ViewData view = nvei.getView(viewMapping.getExternalValue());
                    if (view != null)
                    {
                        nmmViewUnitElementList = NmmElementHelper.getInstance().getViewElementId(view);
                    }
                }   
            }
            
            // get all definded ElementData for Units.
            NmmElementFeatureInterface nefi = ((NmmElementFeatureInterface)nmm.
                getFeatureInterface("NmmElement"));
            if (nefi != null)
            {
                // 0 is the classification code of "avctUnit", so this lists every defined unit
                // element.
                List nmmUnitElementList = nefi.getTypes(0);
                
                // find the matched ElementData from nmmUnitElementList with nmmViewUnitElementList.
                Iterator<ElementData> iter = nmmUnitElementList.iterator();
                while (iter.hasNext())
                {
                    ElementData aData = iter.next();
                    if (nmmViewUnitElementList.contains(aData.getId()))
                    {
                        // found a ElementData for a unit in the requested view.
                        unitElementDataList.add(aData);
                    }
                    
                }
            }
            
        }
        catch (NumberFormatException nfe)
        {
            // szViewInternalValue is not an integer; return the empty list.
        }
        catch (SQLException sqle)
        {
            Trace.logInfo("NmmElementHelper:getViewUnitElementData", "sqlexception: "+sqle.getMessage());
        }
        catch (NmmOperationException nmmoe)
        {
            Trace.logInfo("NmmElementHelper:getViewUnitElementData", "NmmOperationException: "+nmmoe.getMessage());
        }
        
        return unitElementDataList;
    
    }
    
    /**
     * Gathers element ids referenced by every view the "NmmView" interface reports. It then
     * returns the unit elements not referenced by any view. When no view names an element,
     * including when the view interface is missing, it returns every unit element. If the element
     * interface is missing, the result is empty.
     */
    public static List getApplianceViewUnitElementData(Nmm nmm) throws NmmOperationException
    {
        // get all view definded units and save their ElementId. 
        List applianceElementDataList = new ArrayList();
        
        List viewDefinedUnitIds = new ArrayList();
        
        // retrieve view-unit relations
        NmmViewFeatureInterface nvei = (NmmViewFeatureInterface) 
            nmm.getFeatureInterface("NmmView");
        if (nvei != null)
        {
            List viewList = nvei.getViews();
            Iterator<ViewData> iter = viewList.iterator();
            while (iter.hasNext())
            {
                ViewData aView = iter.next();
                
                List aViewElementList = NmmElementHelper.getInstance().getViewElementId(aView);
                
                // Ids from different views are simply appended, so duplicates are possible; they
                // only affect the contains checks below.
                viewDefinedUnitIds.addAll(aViewElementList);
            }
        }

        NmmElementFeatureInterface nefi = (NmmElementFeatureInterface) nmm.getFeatureInterface("NmmElement");
        if (nefi != null)
        {
            List elementList = nefi.getTypes(0);
            
            if (viewDefinedUnitIds.isEmpty())
            {
                // if no view defined.
                applianceElementDataList.addAll(elementList);
                
                return applianceElementDataList;
            }
            
            Iterator<ElementData> iter = elementList.iterator();
            while (iter.hasNext())
            {
                ElementData aData = iter.next();
                // find the elementId which not defined in view. 
                if (! viewDefinedUnitIds.contains(aData.getId()) )
                {
                   applianceElementDataList.add(aData);
                }
            }
        }
        
        return applianceElementDataList;
    }

    
    /**
     * Splits the view's comma-separated element id string into a list without trimming, so "u1,u2"
     * gives ["u1","u2"] and "u1, u2" gives ["u1"," u2"]. String.split drops trailing empties, so
     * "u1," gives ["u1"]. A null view or a null or empty string gives an empty list.
     */
    private List getViewElementId(ViewData viewData)
    {
        List elementList = new ArrayList();
        if (viewData != null)
        {
            String szElementIds = viewData.getElementId();
            if (szElementIds != null && szElementIds.length() > 0)
            {
                String eleIds[] = szElementIds.split(",");
                List aList = copyArrayToList(eleIds);
                elementList.addAll(aList);
            }
        }
        return elementList;
     }
    
    /**
     * Copies the array element by element into a new modifiable list in the same order.
     */
    private List copyArrayToList(String[] szStrings)
    {
        List list = new ArrayList();
        for (int i=0; i<szStrings.length; i++)
        {
            list.add(szStrings[i]);
        }
        return list;
    }

    /**
     * Returns a new instance each time so static code can call the private instance helpers; the
     * class has no instance state, so a fresh instance behaves like any other.
     */
    private static NmmElementHelper getInstance()
    {
        return new NmmElementHelper();
    }

}
