package com.valtarex.dsview.server.nmms.rights;

import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.RightsFeatureInterface;
import com.valtarex.dsview.server.util.nmm.NmmRight;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Rights feature whose supported rights depend on unit type, built once from the NMM's unit data
 * at construction.
 */
public class AddOnRightsSupport implements RightsFeatureInterface
{
    private static final String TRACE_CONTEXT = "AddOnRightsSupport";

    private Nmm m_nmm;
    private Set m_setRights = new HashSet();
    private Map m_mapRights = new HashMap();

    private AddOnRightsSupport()
    {
    }

    /**
     * Builds a map from each unit type string to the set of DSView right ids listed for that unit.
     * Units with no rights list, or whose names all fail to resolve, get no entry at all.
     */
    private AddOnRightsSupport(Nmm nmm)
    {
        m_nmm = nmm;

        List unitDataList = NmmElementHelper.getUnitDataList(nmm);
        Iterator unitIter = unitDataList.iterator();
        while( unitIter.hasNext() )
        {
            ElementData unitData = (ElementData)unitIter.next();
            List rightsList = unitData.getRights();
            if( rightsList != null )
            {
                Iterator iter = rightsList.iterator();
                Set setRights = new HashSet();
                while( iter.hasNext() )
                {
                    String szRight = (String)iter.next();
                    // Names that NmmRight cannot resolve for this NMM are skipped silently rather
                    // than failing construction.
                    NmmRight nmmRight = NmmRight.getInstance((NmmAddOn)m_nmm, szRight);
                    if( nmmRight != null )
                    {
                        setRights.add( new Integer(nmmRight.getDSViewRightId()) );
                    }
                }
                if( !setRights.isEmpty() )
                {
                    // A later unit with the same type replaces the earlier set instead of merging
                    // with it.
                    m_mapRights.put(unitData.getType(), setRights);
                }
            }
        }
    }

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    public static RightsFeatureInterface createFeature(Nmm nmm)
    {
        return new AddOnRightsSupport(nmm);
    }

    /**
     * Get all rights that are supported by the feature for units of
     * the specified type.
     *
     * @param nUnitType the unit type
     * @return Set A Set of supported rights.  The Set is empty if no rights are supported.
     */
    public Set getSupportedRights(int nUnitType)
    {
        String szUnitType = null;
        try
        {
            // convert int-type to string-type
            szUnitType = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, nUnitType);
        }
        catch( SQLException sqle )
        {
            // unable to convert type, assume no supported rights
            return Collections.EMPTY_SET;
        }
        // Lookup is by the external type string, so it must match the string keys taken from unit
        // data.
        Set setRights = (Set)m_mapRights.get(szUnitType);
        if( setRights != null )
        {
            // Read-only view keeps callers from altering the stored set.
            return Collections.unmodifiableSet(setRights);
        }
        return Collections.EMPTY_SET;
    }

    /**
     * Determine whether the right is supported by the feature.
     *
     * @param nRight the DSView right to be checked (see com.valtarex.dsview.server.auth.Rights class for list of rights)
     * @param nUnitType the unit type
     * @return boolean true if the right is supported; false, otherwise
     */
    public boolean isRightSupported(int nRight, int nUnitType)
    {
        Set setRights = getSupportedRights(nUnitType);
        return setRights.contains( new Integer(nRight) );
    }
}
