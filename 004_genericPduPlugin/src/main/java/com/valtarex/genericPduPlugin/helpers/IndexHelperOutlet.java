/*
 * Specialises the index helper for a one-part index named "singleIdx", which serves as both the
 * outlet index and the phase index.
 */
package com.valtarex.genericPduPlugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class IndexHelperOutlet extends IndexHelper
{
    /**
     * OUTLET and PHASE hold the same name, so getPhaseIdx, getOutletIdx and getIndex all return
     * the same value.
     */
    public static final String OUTLET = "singleIdx";

    public static final String PHASE = "singleIdx";

    /**
     * A shared one-element name list used by the constructors that take only values.
     */
    public static final ArrayList<String> OUTLET_PHASE = initializeOutlet();

    protected static ArrayList<String> initializeOutlet()
    {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add("singleIdx");
        return temp;
    }

    /**
     * Exactly one value is needed here; any other count leaves the index empty.
     */
    public IndexHelperOutlet(List<String> values)
    {
        super(OUTLET_PHASE,values);
    }    
    
    /**
     * "3" stores singleIdx=3, while "3,4" gives two values and stores nothing.
     */
    public IndexHelperOutlet(String valueString)
    {
        super(OUTLET_PHASE, valueString);
    }

    public IndexHelperOutlet(List<String> names, String valueString)
    {
        super(names, valueString);
    }

    public IndexHelperOutlet(List<String> names, List<String> values)
    {
        super(names, values);
    }    

    public String getPhaseIdx()
    {
        return getValue(PHASE);
    }

    public String getOutletIdx()
    {
        return getValue(OUTLET);
    }
    
    public String getIndex()
    {
        return getValue(OUTLET);
    }
}
