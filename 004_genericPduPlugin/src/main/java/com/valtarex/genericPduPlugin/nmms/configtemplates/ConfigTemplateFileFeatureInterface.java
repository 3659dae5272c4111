/*
 * Declares config-template operations: fetching a unit's template as bytes, and applying a
 * template stream to a list of units or to one replacement unit, each yielding a Map.
 */
package com.valtarex.genericPduPlugin.nmms.configtemplates;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ConfigTemplateFileFeatureInterface {
    
    public byte[] retrieveTemplate( Unit unit ) throws NmmOperationException;
    public Map provisionUnit( List<Unit> targetunits, InputStream template ) throws NmmOperationException;
    public Map replaceUnit( Unit targetunit, InputStream template ) throws NmmOperationException;
}
