package com.alvibex.massFWUpgrade.service.devicecomm.configure.support;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.alvibex.massFWUpgrade.exception.ApplicationException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * This interface defines the API for the support of configuration template files. This includes the ability to retrieve
 * or create a configuration template file for units that support this capability.
 * 
 */
public interface ConfigTemplateFileFeatureInterface {

    /**
     * Retrieves the configuration template from the unit. The data must be returned as an array of bytes.
     * 
     * @param unit
     *            The unit containing the template to be retrieved.
     * @return byte[] The template file as an array of bytes.
     * @exception ApplicationException
     *                An exception that indicates that the get request failed for some reason or another.
     */
    public byte[] retrieveTemplate(Unit unit) throws ApplicationException;

    /**
     * Sets the configuration template to all units provided. This feature can be used to configure more than one unit
     * directly. The set template method should do the equivalent of the set() method for individual fields in the Unit
     * interface. The units for the configuration template must be provided in a list. The template file should be a ZIP
     * file stored as an input stream. It may contain 1 or more configuration template files to be pushed to the unit. A
     * map is returned that contains the status for each unit set operation.
     * 
     * @param unitList
     *            A list of units to have the configuration template pushed.
     * @param templateFile
     *            The ZIP template file to be pushed to the specified units.
     * @return Map A map that contains the status for each unit set operation.
     * @exception ApplicationException
     *                An exception that indicates that the set request failed for some reason or another.
     */
    public Map provisionUnit(List<Unit> unitList, InputStream templateFile) throws ApplicationException;

    /**
     * Sets the configuration template to a unit based on a passed in Unit. This feature can be used to configure a unit
     * based on another. It should be used to configure only one unit directly with another. The set template method
     * should do the equivalent of the set() method for individual fields in the Unit interface. The template file
     * should be a ZIP file stored as an input stream. It may contain 1 or more configuration template files to be
     * pushed to the unit. A map is returned that contains status for the set operation.
     * 
     * @param toUnit
     *            A unit to have the configuration template pushed.
     * @param templateFile
     *            The ZIP template file to be pushed to the specified unit.
     * @return Map A map that contains the status for the unit set operation.
     * @exception ApplicationException
     *                An exception that indicates that the set request failed for some reason or another.
     */
    public Map replaceUnit(Unit toUnit, InputStream templateFile) throws ApplicationException;
}
