package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.metadata.AggregateElement;
import com.valtarex.dsview.server.util.nmm.metadata.FormMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormPrompt;
import com.valtarex.dsview.server.util.nmm.metadata.FormsMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Navigation;
import com.valtarex.dsview.server.util.nmm.metadata.NavigationNodeMetaData;
import com.valtarex.dsview.server.util.nmm.pres.info.ParameterParser;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class for presentation pages / elements dynamic creation.
 *
 */
public class PresentationPagesHelper
{
  private static final String TRACE_CONTEXT = "PresentationPagesHelper";

  /**
   * Instantiates the class named by the system property propName, or by defaultType
   * when propName is null.
   * @param propName Name of the system property holding the class name
   * @param defaultType Class name used when propName is null
   * @param targetTypeClass The type the instance must be assignable to ( Object if null )
   * @return The new instance, or null if it could not be created or has the wrong type
   */
  public static Object buildInstance(String propName, String defaultType, Class targetTypeClass)
  {
    if (propName == null && defaultType == null)
    {
      return null;
    }

    Object returnedVal = null;
    String theImpl = defaultType;
    if (propName != null)
    {
      // A non-null propName always wins over defaultType; if that system property is unset,
      // theImpl is null and null is returned even when defaultType is given.
      theImpl = System.getProperties().getProperty(propName.trim());
    }

    if (theImpl != null)
    {
      try
      {
        if (targetTypeClass == null)
        {
          targetTypeClass = Object.class;
        }

        // The class must have a public no-arg constructor; any failure, including linkage errors,
        // is caught and turned into a null return.
        Class cls = Class.forName(theImpl.trim());
        // A class of the wrong type is not instantiated and yields null without any log entry.
        if (targetTypeClass.isAssignableFrom(cls))
        {
          returnedVal = cls.newInstance();
        }
      }
      catch (Throwable t)
      {
        t.printStackTrace();
        Trace.logError(TRACE_CONTEXT + ":buildInstance", "Unable to instantiate an instance of "
            + theImpl, t);
      }
    }
    return returnedVal;
  }

  /**
   * Returns the value stored under paramKey if it is an instance of targetTypeClass,
   * otherwise logs an error and returns defaultValue.
   * 
   * @param source
   * @param paramKey
   * @param errMsgPrefix
   * @param defaultValue
   * @param targetTypeClass
   * @return null if source, paramKey or targetTypeClass is null
   */
  public static Object extractFromMap(Map source, String paramKey, String errMsgPrefix,
      Object defaultValue, Class targetTypeClass)
  {
    // These null arguments return null, not defaultValue, and nothing is logged.
    if (source == null || paramKey == null || targetTypeClass == null)
    {
      return null;
    }

    Object tmp = source.get(paramKey);
    if (tmp == null)
    {
      Trace.logError(errMsgPrefix, "Received null object expected instance of "
          + targetTypeClass.getName());
      return defaultValue;
    }

    // Subclasses and implementations pass, e.g. an ArrayList when targetTypeClass is List.
    if (!targetTypeClass.isAssignableFrom(tmp.getClass()))
    {
      Trace.logError(errMsgPrefix, "Received a " + tmp.getClass().getName() + " " + "object"
          + " expected instance of " + targetTypeClass.getName());
      return defaultValue;
    }

    return tmp;
  }

  /**
   * Puts value under paramKey if it is an instance of targetTypeClass, otherwise logs an
   * error and puts defaultValue ( unless it is null ).
   * 
   * @param target
   * @param value
   * @param paramKey
   * @param errMsgPrefix
   * @param defaultValue
   * @param targetTypeClass
   * @return The value stored, or null if nothing was stored
   */
  public static Object addToMap(Map target, Object value, String paramKey, String errMsgPrefix,
      Object defaultValue, Class targetTypeClass)
  {
    if (target == null || paramKey == null || targetTypeClass == null)
    {
      return null;
    }

    // A null or mistyped value is replaced by defaultValue; the map is left untouched only when
    // defaultValue is also null.
    if (value == null)
    {
      Trace.logError(errMsgPrefix, "Received null object expected instance of "
          + targetTypeClass.getName());
      if (defaultValue == null)
      {
        return null;
      }

      target.put(paramKey, defaultValue);
      return defaultValue;
    }

    if (!targetTypeClass.isAssignableFrom(value.getClass()))
    {
      Trace.logError(errMsgPrefix, "Received a " + value.getClass().getName() + " " + "object"
          + " expected instance of " + targetTypeClass.getName());
      if (defaultValue == null)
      {
        return null;
      }

      target.put(paramKey, defaultValue);
      return defaultValue;
    }

    target.put(paramKey, value);
    return value;
  }

  /**
   * Parses a string version of name value pairs into a Map.
   * The string value has the format: "paramName1=paramValue1&paramName2=paramValue2"
   * The above string could be passed as the paramsString with the separator
   * parameter set to '&' and the nvInterPairSeparator parameter set to '=', resulting in a map 
   * containing two parameters:
   * paramName1 with a value of paramValue1
   * paramName2 with a value of paramValue2 
   * @param paramsString The string version of the name value parameters that is to be parsed.
   * @param separator This is the separator between the name value pairs.
   * @param nvInterPairSeparator This is the value that separates the name from the value for a given
   * name value parameter.
   * @param setNamesToLowerCase Filter set to 'true' if the the names are to be converted to lower case
   * as added to the map. This filter does not affect the values.
   * @return The Map version of the name pairs is returned.
   */
  public static Map parseParamsString(String paramsString, char separator,
      char nvInterPairSeparator, boolean setNamesToLowerCase)
  {
    // Parsing rules such as trimming, empty pairs and duplicate names are those of
    // ParameterParser; the names are lower-cased only when requested.
    ParameterParser parser = new ParameterParser(nvInterPairSeparator);
    parser.setLowerCaseNames(setNamesToLowerCase);
    return parser.parse(paramsString, separator);
  }

  /**
   * Returns the 'form' meta data from the NDR for the target formid.
   * @param nmmAddOn The calling NMM
   * @param formId The target form id.
   * @return Will return NULL if the target formId is not found.
   */
  public static FormMetaData getFormMetaData(NmmAddOn nmmAddOn, String formId)
  {
    // Assumes the NMM always has a "forms" data object; getChild returns null for an unknown
    // formId.
    FormsMetaData formsMetaData = (FormsMetaData) nmmAddOn.getXmlDataObject("forms");
    return formsMetaData.getChild(formId);
  }

  /**
   * Returns the 'fully' qualified Id that DSView uses to uniquely identify a NMM
   * deck or module.
   * @param nmmAddOn The target NMM addon who's deck id is being resolved. 
   * @param baseDeckId The base deck id that needs to be resolved to uniquely identify. This is
   * the value as found in the NMM NDR. Note that this could also be a module id.
   * @return A trimmed string version of the baseDeckId passed in if the NmmAddOn is null.
   * Or the fully qualified ( unique id + deck id ) with the '|' separator.
   * Or null if the baseDeckId parameter is null.
   */
  public static String getQualifiedDeckId(NmmAddOn nmmAddOn, String baseDeckId)
  {
    String baseId = StringUtils.trim(baseDeckId);
    if (baseId == null)
    {
      return null;
    }

    if (nmmAddOn == null)
    {
      return baseId;
    }

    // Example: a unique id "u1" and deck "d2" give "u1|d2", so decks with the same id in different
    // NMMs do not collide.
    String qualifiedId = nmmAddOn.getId("uniqueId") + '|'
        + baseId;

    return qualifiedId;
  }

  /**
   * Constructs the 'full' navigation path to the target deck as defined in the NMM NDR.
   * @param nmmAddOn The target NMM addon who's deck path is being resolved. 
   * @param baseDeckId The base deck id that needs to be resolved to its full nav path to the 
   * top level key node ( ie: management, properties, ect ).
   * This is the value as found in the NMM NDR. Note that this could also be a module id.
   * @return NULL is returned if no 'node' exists in the ndr that is backed by the given baseDeckId.
   * Or the fully qualified navigation path for the deck under its pre-defined key.
   */
  public static String getFullNavPath(NmmAddOn nmmAddOn, String baseDeckId)
  {
    Navigation navigation = (Navigation) nmmAddOn.getXmlDataObject("navigations");
    // An unknown deck id gives a null node, which makes the result null.
    NavigationNodeMetaData nodeMetaData = navigation.getNavNode(baseDeckId);
    return getFullNavPath(nodeMetaData);
  }

  /**
   * Constructs the 'full' navigation path to the target nav node as defined in the NMM NDR.
   * @param nodeMetaData The metadata for a Navigation:node xml element.
   * @return NULL is returned if nodeMetaData is null.
   * The node's key if its path has fewer than three segments.
   * Or the fully qualified navigation path for the deck under its pre-defined key.
   */
  public static String getFullNavPath(NavigationNodeMetaData nodeMetaData)
  {
    String navLoc = null;
    if (nodeMetaData != null)
    {
      String path = nodeMetaData.getPath();
      String[] segs = StringUtils.split(path, ".");
      // The first two path segments are dropped and replaced by the localized root path. A path
      // such as "a.b.c.d" needs at least three segments and becomes "<root>.c.d"; shorter paths
      // fall back to the node key.
      if (segs == null || segs.length < 3) // zero based.
      {
        Trace.logError(TRACE_CONTEXT, "Nav Node id: " + nodeMetaData.getId()
            + " has path: " + path + " which was expected to have at least 2 dot separators "
            + " dec: " + nodeMetaData.getDeckId());
        return nodeMetaData.getKey();
      }

      StringBuffer cleanPath = new StringBuffer();
      for (int n = 2; n < segs.length; n++)
      {
        if (n > 2)
        {
          cleanPath.append(".");
        }

        cleanPath.append(segs[n]);
      }

      // If the key is neither management nor properties, there is no root path and the node
      // key is returned.
      String rootPath = getRootNavPath(nodeMetaData.getKey());
      if (rootPath == null)
      {
        return nodeMetaData.getKey();
      }
      navLoc = rootPath + "." + cleanPath.toString();
    }
    return navLoc;
  }

  /**
   * Supports lookup of the base navigation path based on the base key name as found in the NMM Navigation XML.
   * @param key The target key for which to resolve the base navigation info.
   * @return Null if no match is found, otherwise the localized base navigation path
   * for the management or properties key.
   */
  public static String getRootNavPath(String key)
  {
    // clean() trims the key and maps blank to null, so a blank key returns null.
    String cleanKey = StringUtils.clean(key);
    if (cleanKey != null)
    {
      if (cleanKey.equalsIgnoreCase("management"))
      {
        return DSViewI18n.getResourceBundle().getString("nmms.addon.gen.page.mgmt.key.base.nav.path");
      }
      else if(cleanKey.equalsIgnoreCase("properties"))
      {
        return DSViewI18n.getResourceBundle().getString("nmms.addon.gen.page.props.key.base.nav.path");
      }
    }
    return null;
  }

  /**
   * Supports retrieval of all of the prompts for the target FormMetaData
   * @param formMeta The 'form' which the caller is interested in.
   * @return An empty list if formMeta is null.
   * Or a list of the FormPrompt elements in the targetted form
   */
  public static List getAllPrompts(FormMetaData formMeta)
  {
    return getPrompts(formMeta, null);
  }

  /**
   * Supports retrieval of all of the prompts based on a specific classification 
   * for the target FormMetaData
   * @param formMeta The 'form' which the caller is interested in.
   * @param classification The desired prompt 'classification'.
   * It is trimmed first. If its NULL then all prompts are included.
   * Otherwise only prompts with class matching classification will be included.
   * @return An empty list if formMeta is null.
   * Or a list of the FormPrompt elements in the targetted form
   */
  public static List getPrompts(FormMetaData formMeta, String classification)
  {
    classification = StringUtils.trim(classification);
    if (formMeta == null)
    {
      return Collections.EMPTY_LIST;
    }

    List rt = new ArrayList();
    StringBuffer buffer = new StringBuffer();

    // Walks the whole tree depth-first, so prompts come back in document order, nested prompts
    // after their parent. The trace buffer is built but not used here.
    accumulateMetaDataInfo(formMeta, classification, rt, true, buffer);

    return rt;
  }

  /**
   * Walks the metadata tree, adding matching prompts ( or their properties ) to the accumulator
   * and writing a trace of the visited elements into buffer.
   */
  public static void accumulateMetaDataInfo(Object elementMetaData, String classification,
      List accumulator, boolean accumulateElements, StringBuffer buffer)
  {
    if (elementMetaData == null)
    {
      return;
    }

    if (elementMetaData instanceof Collection)
    {
      write(elementMetaData, "Collection", buffer);
      Collection element = (Collection) elementMetaData;
      Iterator iterator = element.iterator();
      while (iterator.hasNext())
      {
        Object child = iterator.next();
        accumulateMetaDataInfo(child, classification, accumulator, accumulateElements, buffer);
      }
    }
    else if (elementMetaData instanceof FormPrompt)
    {
      FormPrompt el = (FormPrompt) elementMetaData;
      write(elementMetaData, "FormPrompt", buffer);
      if (el != null)
      {
        // A matching parent does not stop the descent; children are still checked against the
        // classification.
        if (classification == null || el.getClassification().equals(classification))
        {
          if (accumulateElements)
          {
            accumulator.add(el);
          }
          else
          {
            accumulator.add(el.getProperty());
          }
        }
      }

      // Prompts can nest, so a prompt's children are visited whether or not the prompt itself
      // matched.
      Iterator iterator = el.getChildren().iterator();
      while (iterator.hasNext())
      {
        Object child = iterator.next();
        accumulateMetaDataInfo(child, classification, accumulator, accumulateElements, buffer);
      }
    }
    else if (elementMetaData instanceof AggregateElement)
    {
      write(elementMetaData, "Aggregate", buffer);
      AggregateElement aggregate = (AggregateElement) elementMetaData;
      Iterator iterator = aggregate.getChildren().iterator();
      while (iterator.hasNext())
      {
        Object child = iterator.next();
        accumulateMetaDataInfo(child, classification, accumulator, accumulateElements, buffer);
      }
    }
    else if (elementMetaData instanceof Object)
    {
      write(elementMetaData, "Unexpected Value", buffer);
    }
  }

  public static void write(Object element, String msg, StringBuffer buffer)
  {
    if (buffer != null)
    {
      // The integer 13 is appended as the digits "13", not as a character. The ";" separator is
      // used only once the buffer holds more than one character.
      buffer.append((buffer.length() > 1 ? ";" : "") + msg + ": "
          + (element == null ? "" : element.getClass().toString()) + 13);
    }
  }
}
