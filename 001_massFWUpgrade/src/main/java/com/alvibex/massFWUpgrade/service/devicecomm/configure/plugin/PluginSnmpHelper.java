package com.alvibex.massFWUpgrade.service.devicecomm.configure.plugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.data.FieldName;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.MultiSourceDataSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that wraps around the SNMP functionality.
 *
 *
 */
public class PluginSnmpHelper {
  static Logger logger = LoggerFactory.getLogger(PluginSnmpHelper.class);

  private static final ResourceBundle symbolsBundle =
      GlobalizateInitializeUtil.getDataSymbols();

  /**
   * The constant TRACE_CONTEXT.
   */
  public static final String TRACE_CONTEXT = "PluginAsmpHelper";

  /**
   * The constant SELECTED_VALUE.
   */
  public static final String SELECTED_VALUE = "SelectedValue";

  /**
   * The constant ENUM_VALUES.
   */
  public static final String ENUM_VALUES = "EnumeratedValues";

  /**
   * The constant TRANS_VALUES.
   */
  public static final String TRANS_VALUES = "TranslatedValues";

  /**
   * The constant UN_DEF_STRING.
   */
  public static final String UN_DEF_STRING = "---";
  private static ResourceHandler rh = ResourceHandler.getInstance();

  /**
   * Gets mib data.
   *
   * @param entityMap the entity map
   * @param mibFields the mib fields
   * @return the mib data
   * @throws Exception the exception
   */
  public static Map getMibData(Map entityMap, ArrayList mibFields) throws Exception {
    // The LinkedHashSet removes duplicate requests, but keyForMap keeps one entry per field so it
    // stays aligned with mibFields for addVarsToMap.
    LinkedHashSet mibObjects = new LinkedHashSet();
    ArrayList keyForMap = new ArrayList();

    // make up the mibobjectnames used to get data
    Iterator it = mibFields.iterator();

    while (it.hasNext()) {
      String fieldName = (String) it.next();
      String parts[] = getFieldInfo(fieldName, "");

      if (!parts[1].equals("")) {
        mibObjects.add(parts[0] + "[" + parts[1] + "]");
        keyForMap.add(parts[0] + "[" + parts[1] + "]");
      } else {
        mibObjects.add(parts[0]);
        keyForMap.add(parts[0]);
      }
    }

    Map map = new HashMap();
    Map data = null;
    try {
      UnitPlugin unit = new UnitPlugin(entityMap);
      DataFeatureInterface dfi = new MultiSourceDataSupport();
      // Always false after a direct constructor call; kept as a guard only.
      if (dfi == null) {
        throw new DSViewException(
            "Unable to find data interface for " + unit.getName());
      }
      // An empty field list returns an empty map without contacting the device.
      if (!mibObjects.isEmpty() /*i.e. there are imas to get*/) {
        data = dfi.get(unit, mibObjects);  // multiple get
        addVarsToMap(mibFields, keyForMap, data, map);
      }
    } catch (NmmOperationException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    return map;
  }

  /**
   * Iterates through the list and adds each MIB variable to a hashmap.
   * <p>
   * The key in the new hashmap will have the same name as in the <code>mibFields</code> array.
   * <p>
   * The hashmap cannot contain any null values. If there is no mib value for a key, the
   * UN_DEF_STRING entry is added instead.
   *
   * @param mibFields   a list of MIB fields to access
   * @param keyForMap   needed to acces the hashmap that is data
   * @param data        the actual MIB data, key is the mibObjectname from mibFields
   * @param map         the actual map to add new data to
   */
  protected static void addVarsToMap(ArrayList mibFields, ArrayList keyForMap, Map data,
      Map map) {
    Iterator fieldIt = mibFields.iterator();
    Iterator mapIt = keyForMap.iterator();
    String fieldName;
    String mapKey;
    Object value;

    while (fieldIt.hasNext()) {
      fieldName = (String) fieldIt.next();
      mapKey = (String) mapIt.next();
      value = data.get(mapKey);
      if (value != null) {
        // Numeric strings are stored as Long, so "42" becomes 42L, while "4a" stays a String.
        if (value instanceof String) // convert this string into a number here.
        {
          try {
            long l = Long.parseLong((String) value);
            map.put(fieldName, new Long(l));
          } catch (Exception e)  //if not a numeric put in the string.
          {
            map.put(fieldName, value);
          }
        }
        else if (value instanceof IpAddress) {
          map.put(fieldName, value.toString());
        }
        else if ((value instanceof Integer) || (value instanceof Long)) {
          // Values of any other type not listed here are silently left out of the map.
          map.put(fieldName, value);
        }
        else if (value instanceof byte[]) {
          map.put(fieldName, value);
        }
      }
      else {
        map.put(fieldName, UN_DEF_STRING);
      }
    }
  }

  /**
   * Needed by both get and set. Extracts the mibObject and index from an imaInfo in the xml.
   * <p>
   * The actual mibObjectName passed in may have the format: <br>mibObjectName<br> In this case the
   * returned value is mibObjectName and "".
   * <p>
   * Or the actualMibObjectName can have the format:<br> mibObjectName[index]<br> where index can
   * be:<br> an integer value i.e. 0,1,2,3...<br> "i"<br> "*"<br> In these cases the result
   * returned is a String with the mibObjectName and then String with the index value in it except
   * for the case when [i] is specified.
   * <p>
   * When [i] is used the index passed in as a default index is passed back in the string[1].
   *
   * @param actualMibObjectName the actual mib object name
   * @param defaultIndex        the default index or ""
   * @return the field info
   */
  public static String[] getFieldInfo(String actualMibObjectName, String defaultIndex) {
    String parts[] = new String[2];
    // actual table with all indexes
    if (actualMibObjectName.contains("[]")) {
      int bracks = actualMibObjectName.indexOf('[');
      parts[0] = new String(actualMibObjectName.substring(0, bracks));
      parts[1] = new String("[]");

      // single mib var
    } else if (actualMibObjectName.contains("[")) {
      int brackets = actualMibObjectName.indexOf('[');
      String index = actualMibObjectName.substring(brackets + 1, actualMibObjectName.indexOf(']'));
      // single mib var but index depends on something.
      if (index.equalsIgnoreCase("i")) {
        parts[0] = new String(actualMibObjectName.substring(0, brackets));
        parts[1] = new String(defaultIndex);  // contains the index
      }
      // single mib var and a fixed index
      else {
        parts[0] = new String(actualMibObjectName.substring(0, brackets));
        parts[1] = new String(index);
      }
    }
    // single mib var without an index
    else {
      parts[0] = new String(actualMibObjectName);
      parts[1] = new String("");
    }
    return parts;
  }


  /**
   * This method is used to set data in the appliance.
   *
   * @param sou        the valtarex asmp connection
   * @param mibObjects map containing mib vars that need to be set. This can contain both
   *                   multi and single value mib vars
   * @throws Exception the exception
   */
  public static void setMibData(PluginAsmpConnection sou, Map mibObjects) throws Exception {
    // An empty map returns at once without opening an ASMP mib access.
    if (mibObjects.isEmpty()) {
      return;
    }

    try {
      AsmpMibAccess sma = new AsmpMibAccess(sou.getAsmpSession());
      sma.set(mibObjects);
    } catch (SnmpOperationException e) {
      logger.info("BasicControlSupport:upgradeRipsOperation", "got SnmpOperationException:" + e);
      throw new NmmCommunicationException(e);
    } catch (Exception e) {
      logger.info("BasicControlSupport:upgradeRipsOperation", "got Exception:" + e);
      throw new NmmOperationException(e);
    }
  }

  /**
   * Given an enumerated field name and the value for the field it will give you a text representing
   * that field.
   * <p>
   * Returns a string. If nothing is found a empty string is returned.
   *
   * @param sEnumFieldName the s enum field name
   * @param sEnumValue     the s enum value
   * @return the data symbol
   */
  public static String getDataSymbol(String sEnumFieldName, String sEnumValue) {
    String sTemp = rh.getResource("data.symbols." + sEnumFieldName + "." + sEnumValue);
    if (sTemp == null) {
      sTemp = new String("");
    }
    return sTemp;
  }

  /**
   * Gets mib table data.
   *
   * @param entityMap    the entity map
   * @param mibTableVars the mib table vars
   * @return the mib table data
   * @throws Exception the exception
   */
  public static Map getMibTableData(Map entityMap, ArrayList mibTableVars)
      throws Exception {
    LinkedHashSet mibObjects = new LinkedHashSet();
    ArrayList keyForMap = new ArrayList();

    // make up the mibobjectnames used to get data
    Iterator it = mibTableVars.iterator();

    while (it.hasNext()) {
      String fieldName = (String) it.next();
      String parts[] = getFieldInfo(fieldName, "");

      if (parts[1].equals("") || parts[1].equals("[]")) {
        mibObjects.add(parts[0] + "[]");
        keyForMap.add(parts[0] + "[]");
      }
    }

    Map map = new HashMap();
    Map data = null;
    try {
      UnitPlugin unit = new UnitPlugin(entityMap);
      DataFeatureInterface dfi = new MultiSourceDataSupport();
      if (dfi == null) {
        throw new DSViewException(
            "Unable to find data interface for " + unit.getName());
      }
      // No columns gives an empty map, not null. When columns are present, the result is the
      // "main" table put in place by addTableToMap.
      if (mibObjects.isEmpty() /*i.e. there are no imas to get*/) {
        return map;
      }
      data = dfi.get(unit, mibObjects);  // multiple get
      addTableToMap(unit, "main", keyForMap, data, map);
    } catch (NmmOperationException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    Map returnMap = (Map) map.get("main");
    return returnMap;
  }

  /**
   * Creates the DataFieldInfo object for the "fieldName".
   * <p/>
   * A <code>fieldName</code> may be in one of two formats 1) mib var 2) mib var[index] A mibvar and
   * a mibvar[index] should not both be in the list of mibvars.
   * <p>
   * All the mib attribute values are supplied except the mib variable value which is the class's
   * field value and will be the default value.
   *
   * @param entityMap the plugin interface
   * @param mibVar    a <code>String</code> value
   * @return a collected version of all the attributes inolved in this mibvar.
   * @exception NmmOperationException if an error occurs
   */
  public static DataFieldInfo getDataFieldInfo(UnitPlugin entityMap, String mibVar)
      throws NmmOperationException {
    DataFeatureInterface dfi = null;
    try {
      dfi = (DataFeatureInterface) Class
          .forName(
              "com.alvibex.massFWUpgrade.service.devicecomm.configure.support.MultiSourceDataSupport")
          .newInstance();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    if (dfi == null) {
      return null;
    }
    DataFieldInfo dfinfo = dfi.getFieldInfo(entityMap, mibVar);
    return dfinfo;
  }

  /**
   * Takes a hashmap containing the data for several mib objects where each mibobject is a
   * map of index to value. It takes the values of each index and puts them in an arraylist. There
   * is one array list per index. Each arraylist is put in the treemap, results. The key for the
   * element in the treemap is the index. Missing values are filled with UN_DEF_STRING.
   *
   * @param entityMap  an abstraction of the device where the data is to be retrived
   * @param tablename  the table name
   * @param mibFields  an array list of mib objects, that represent mib table columns
   * @param mibTableVars mibname , index-to-value hashmap.
   * @param results    mibtable, [index, list-of-values] treemap
   * @throws NmmOperationException if any error occurs
   * @see #getMibTableData
   */
  protected static void addTableToMap(UnitPlugin entityMap, String tablename, List mibFields,
      Map mibTableVars, Map results) throws NmmOperationException {
    TreeMap table = new TreeMap(); //mib table
    Object[] keyArray = mibFields.toArray(); // array table mibobject names
    String mapKey;
    Map mibData; // table for one column/mibobject
    Map colData; //col data for one field of the mib table
    FieldName fn;
    mibData = (Map) mibTableVars.get((String) keyArray[0]);
    if (mibData == null) {
      results.put(
          tablename,
          table); // no data for for the table is found. so just put an empty table into the results.
      return;
    }
    for (Iterator iterator = mibData.keySet().iterator();
        iterator.hasNext(); ) // iterates over a mib tables rows i.e the index's.
    {
      ArrayList rowArray = new ArrayList();
      mapKey = (String) iterator.next();

      // Each row always has one cell per column in mibFields order, so the positions stay aligned
      // even when data is missing.
      for (int ii = 0; ii < keyArray.length;
           ii++) //iterate through the different mib objects/columns. array is faster then list
      {
        Object tmp;
        fn = new FieldName((String) keyArray[ii]);
        colData = (Map) mibTableVars.get((String) keyArray[ii]);
        // check to see if did not get the data i.e.= null.
        if (colData == null || colData.isEmpty()) {
          rowArray.add(UN_DEF_STRING); // no data for this column
        }
        else {
          Object value = colData.get(mapKey);
          // check to see if col data for the index has some data.
          if (value == null) {
            rowArray.add(UN_DEF_STRING);
          }
          else {
            // A translated symbol wins over the raw value. For example, field "s" with value 2
            // uses "data.symbols.s.2" when the bundle has that key.
            String tableSymbol = "data.symbols." + fn.getName() + "." + value.toString();
            String sTmp = null;
            if (symbolsBundle.containsKey(tableSymbol)) {
               sTmp = symbolsBundle.getString(tableSymbol);
            }
            // use the translated symbol when there is one
            if (sTmp != null) {
              tmp = sTmp;
              rowArray.add(tmp);

            } else if (value instanceof byte[]) {
              // Byte arrays are cloned, so the stored row does not share the array held in the
              // source data.
              rowArray.add(((byte[]) value).clone());
            }
            // lets figure out if its a number.
            else {
              try {
                // Non-symbol values become a Long when they are numeric and a String otherwise.
                // TreeMap row keys are still ordered as strings, so "10" sorts before "2".
                long ll = Long.parseLong(value.toString());
                rowArray.add(new Long(ll));
              }
              // maybe its not a number so just store it.
              catch (Exception e) {
                rowArray.add(value.toString());
              }
            } //endif string/byte[]
          }
        } // else
      } //row loop.
      // Brackets are removed from the index so that "[3]" becomes the key "3".
      table.put(mapKey.replace("[", "").replace("]", ""), rowArray);
    } //table
    results.put(tablename, table);
  }

  /**
   * Sets data in the appliance.
   * <p>
   * The map must contain mib fields and data in this format.<br/>
   * String field<br/>
   * Object value<br/>
   * One map entry per mib field<br/>
   * <p/>
   * The field may be a mib entry or a table entry.<br/>
   * If the field in a table and its value is <code>StringList</code> it must return a non null
   * value and an arrayList with the show value on the first elment if the "st" tag is used, and the
   * all other values are indexes. The size of the list indicates the number of indexes to set.
   * <p/>
   * If its a table and it just has the "mibdata" tag. The value is an ArrayList.
   * <br/>ALL entries is this array list must be of the same size.
   * <br/>The ArrayList entries may be arrays or Strings.
   * <br/>The number of entries(the size of this array ) indicates the number of indexes to set.
   *
   * @param entityMap  the unit to set the data on
   * @param mibObjects map containing mib vars that need to be set. This can contain both
   *                   multi and single value mib vars
   * @throws Exception the exception
   */
  public static void setMibData(Unit entityMap, Map mibObjects) throws Exception {
    try {
      DataFeatureInterface dfi = new MultiSourceDataSupport();
      if (dfi == null) {
        throw new DSViewException(
            "Unable to find data interface for " + entityMap.getName());
      }
      // An empty map causes no device call.
      if (!mibObjects.isEmpty() /*i.e. there are data to set*/) {
        dfi.set(entityMap, mibObjects);
      }

    } catch (NmmOperationException e) {
      throw e;
    } catch (Exception e) {
      throw e;
    }
  }


}
