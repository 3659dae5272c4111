/*
 * Declares the Data feature: it reads and writes a unit's named fields, one at a time or in bulk
 * through a Map, and describes a field through DataFieldInfo.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;

import java.util.Map;
import java.util.Set;

public interface
    DataFeatureInterface
        extends FeatureInterface
{
    public final static String FEATURE_NAME = "Data";

    /**
     * A unique Object, so it equals only itself and cannot clash with any String field name used
     * as a Map key.
     */
    public final static Object STATUS_KEY = new Object();
    /**
     * These are created with new Integer, so they must be compared with equals, not ==.
     */
    public final static Integer STATUS_SUCCESS = new Integer( 0 );
    public final static Integer STATUS_VERSION_MISMATCH = new Integer( 1 );
    public final static Integer STATUS_FAILURE = new Integer( 2 );

    public Object get( Unit unit,
                       String name )
        throws
            NmmOperationException;

    /**
     * The bulk read takes a Set of names and returns a Map of results.
     */
    public Map get( Unit unit,
                    Set names )
        throws
            NmmOperationException;

    public void set( Unit unit,
                     String name,
                     Object value )
        throws
            NmmOperationException;

    public void set( Unit unit,
                     Map valueMap )
        throws
            NmmOperationException;

    public DataFieldInfo getFieldInfo( Unit unit,
                                       String name )
        throws
            NmmOperationException;
}
