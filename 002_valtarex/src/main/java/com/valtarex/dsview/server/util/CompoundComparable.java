package com.valtarex.dsview.server.util;

import java.util.Arrays;
import java.util.List;

/**
 * A class that compares an array of Comparables by iterating over them and
 * calling compareTo on the element. 
 * 
 */
public class CompoundComparable implements Comparable {

    private final Comparable[] m_comparables;

    /**
     * Constructor that takes an array of Comparable compare
     * @param comparables
     */
    public CompoundComparable(Comparable[] comparables) {
        this(Arrays.asList(comparables));
    }

    /**
     * Constructor that takes a List of Comparable objects
     * @param comparables
     */
    public CompoundComparable(List comparables) {
        // The list is copied into an array, so later changes to the list do not affect this
        // object.
        m_comparables = (Comparable[]) comparables.toArray(new Comparable[comparables.size()]);
    }

    /**
     * Compare element by element; the first non-zero compare is the result.
     *  
     * If the elements can't be compared to each other, they are converted to strings and then compared 
     * on a best effort basis. If all shared elements are equal, the shortest length is ranked lowest. 
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o) {

        // Cheat and get the compareable objects
        Comparable[] comparables1 = m_comparables;
        // The argument must be a CompoundComparable; any other type throws ClassCastException, and
        // null throws NullPointerException.
        Comparable[] comparables2 = ((CompoundComparable)o).m_comparables;
        
        // iterate over them until one compare differs
        int nResult=0;
        
        // The loop stops at the first non-zero result or at the end of the shorter array.
        for( int nOff=0; nResult==0 && nOff<comparables1.length && nOff<comparables2.length; ++nOff ) {
        
            Comparable c1 = comparables1[nOff];
            Comparable c2 = comparables2[nOff];
            
            try {
                nResult += c1.compareTo(c2);
            } catch( ClassCastException cce ){
                // On a type mismatch the string forms are compared instead, which is a best effort
                // and may not be consistent with the elements' own ordering.
                nResult += c1.toString().compareTo(c2.toString());
            }
        }
        
        // if result is same, than shortest is lowest
        if( nResult == 0 ) {
            // When all shared elements are equal, the shorter array sorts first, and arrays of
            // equal length give 0.
            nResult += comparables1.length - comparables2.length;
        }
        return nResult;
    }
}
