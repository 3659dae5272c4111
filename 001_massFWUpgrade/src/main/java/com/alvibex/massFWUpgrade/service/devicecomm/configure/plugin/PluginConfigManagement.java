/*
 * Serves plugin file pulls by turning the entity map into a UnitPlugin, fetching that unit's
 * configuration template as bytes through ConfigTemplateSupport, and returning the bytes as an
 * input stream inside a result map tagged with a file classification and the caller's file
 * category. Every failure during retrieval reaches the caller as a DSViewException.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.plugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.genericPduPlugin.genericPduPluginConfigInterface;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginConfigManagement extends genericPduPluginConfigInterface {

  Logger logger = LoggerFactory.getLogger(PluginConfigManagement.class);

  /**
   * @param plugin the genericPDU plugin
   */
  public PluginConfigManagement(genericPduPlugin plugin) {
    super(plugin);
  }

  /**
   * @param entityMap The entity with the map of properties describing the source
   *                  unit/outlet/stats to pull data from.
   * @return Map The map will contain the source pulled in as an inputstream
   * @throws DSViewException
   */
  public Map pullFile(Map entityMap, Map options, Map fileInfo) throws DSViewException {
    Map<String, Object> returnFile = new HashMap<String, Object>();
    // The classification entry is set before the try, but the map is only returned when retrieval
    // succeeds.
    returnFile.put("AvctClassification", "avctFile");

    try {
      UnitPlugin unit = new UnitPlugin(entityMap);
      byte[] retrievedByte = new ConfigTemplateSupport().retrieveTemplate(unit);

      returnFile.put("AvctFileDataInputstream", new ByteArrayInputStream(retrievedByte));
      // String.valueOf turns a missing category into the text "null" rather than omitting the
      // entry.
      returnFile.put("AvctFileCategory", String.valueOf(fileInfo.get("AvctFileCategory")));
    } catch (NmmOperationException exception) {
      throw new DSViewException("Caught NOE on pullFile", exception);
    } catch (InstantiationException exception) {
      throw new DSViewException("Caught NOE on pullFile", exception);
    } catch (IllegalAccessException exception) {
      throw new DSViewException("Caught NOE on pullFile", exception);
    } catch (ClassNotFoundException exception) {
      throw new DSViewException("Caught NOE on pullFile", exception);
    } catch (Throwable exception) {
      throw new DSViewException("Caught NOE on pullFile", exception);
    }

    return returnFile;
  }
}
