/*
 * Builds an enrollment feature from a DOM element and answers lookups against it. init walks the
 * element's children once: each operation child becomes an instance of the class it names plus its
 * own property set, kept in document order in m_operationList, and each property child fills the
 * feature-wide m_properties. isConfigurationAvailable reads only the feature-wide properties,
 * while getOperation and getOperationProperties search the operation list by class name. enroll
 * and deenroll walk the same list, so init must run before any of them.
 */
package com.valtarex.genericPduPlugin.nmms.enrollment;

import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicEnrollmentSupport implements EnrollmentFeatureInterface {
  private static final String TRACE_CONTEXT = "BasicEnrollmentSupport";

  /**
   * Holds OperationInfo entries in the order their operation elements appear; the lookups return
   * the first match in this order, and rollback walks it backwards.
   */
  protected ArrayList m_operationList = new ArrayList();

  /**
   * Feature-level name/value pairs from property children of the feature element; a repeated name
   * keeps the last value read.
   */
  protected Properties m_properties = new Properties();

  private static final String SEC_CONF_AVAIL_PROPERTY = "securityConfigAvailable";

  /**
   * Non-element children such as whitespace text and comments are skipped. Any tag other than
   * operation or property aborts with ExceptionRequestFailed, and whatever was stored before that
   * tag remains stored.
   */
  public void init(Nmm nmm, Element featureElement) throws ExceptionRequestFailed {
    Trace.logInfo(TRACE_CONTEXT, "init()");

    // iterate all feature elements to check for operations.
    NodeList operationNodes = featureElement.getChildNodes();
    for (int n = 0; n < operationNodes.getLength(); n++) {
      Node operationNode = operationNodes.item(n);
      if (operationNode instanceof Element) {
        Element element = (Element) operationNode;
        String szTagName = element.getTagName();

        if (szTagName.equals("operation")) {
          parseOperationElement(element);
        } else if (szTagName.equals("property")) {
          String szPropertyName = element.getAttribute("name");
          String szPropertyValue = element.getAttribute("value");
          Trace.logInfo(TRACE_CONTEXT, "Property " + szPropertyName + "=[" + szPropertyValue + "]");
          m_properties.setProperty(szPropertyName, szPropertyValue);
        } else {
          Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
          throw new ExceptionRequestFailed("feature element");
        }
      }
    }
  }

  private void parseOperationElement(Element operationElement) throws ExceptionRequestFailed {
    // extract the class attribute and create the bean
    String szClass = operationElement.getAttribute("class");
    Trace.logInfo(TRACE_CONTEXT, "Operation=[" + szClass + "]");
    // The class is instantiated before the children are checked, so a bad class attribute fails
    // here even when the children are valid.
    EnrollmentOperationInterface enrollmentOperation = createOperationImplementation(szClass);

    Properties properties = new Properties();

    // process the property nodes for this operation
    NodeList propertyNodes = operationElement.getChildNodes();
    // Only property children are allowed here; they go into a Properties object owned by this
    // operation alone, so equal names in two operations do not clash.
    for (int n = 0; n < propertyNodes.getLength(); n++) {
      Node propertyNode = propertyNodes.item(n);
      if (propertyNode instanceof Element) {
        Element element = (Element) propertyNode;
        String szTagName = element.getTagName();
        if (szTagName.equals("property")) {
          String szPropertyName = element.getAttribute("name");
          String szPropertyValue = element.getAttribute("value");
          Trace.logInfo(TRACE_CONTEXT, "Property " + szPropertyName + "=[" + szPropertyValue + "]");
          properties.setProperty(szPropertyName, szPropertyValue);
        } else {
          Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
          throw new ExceptionRequestFailed("operation element");
        }
      }
    }

    // insert new operation in list
    m_operationList.add(new OperationInfo(szClass, enrollmentOperation, properties));
  }

  /**
   * Needs an accessible no-argument constructor. Each of the three reflection failures, and a
   * class of the wrong type, are logged and turned into ExceptionRequestFailed, so init reports a
   * single exception type.
   */
  private EnrollmentOperationInterface createOperationImplementation(String szClass)
      throws ExceptionRequestFailed {
    try {
      Object object = Class.forName(szClass).newInstance();

      if (!(object instanceof EnrollmentOperationInterface)) {
        Trace.logError(TRACE_CONTEXT,
            "Operation implementation class not of type EnrollmentOperationInterface.");
        throw new ExceptionRequestFailed("feature operation implementation");
      }

      return (EnrollmentOperationInterface) object;
    } catch (ClassNotFoundException cnfException) {
      Trace.logError(TRACE_CONTEXT, "Invalid Operation Class", cnfException);
      throw new ExceptionRequestFailed("feature operation implementation");
    } catch (IllegalAccessException iaException) {
      Trace.logError(TRACE_CONTEXT, "Incorrect constructor access", iaException);
      throw new ExceptionRequestFailed("feature operation implementation");
    } catch (InstantiationException instException) {
      Trace.logError(TRACE_CONTEXT, "Unable to instantiate", instException);
      throw new ExceptionRequestFailed("feature operation implementation");
    }
  }

  /**
   * Only avctSecureMode is recognized; any other name or null gives false, and nUnitType does not
   * change the result. The answer comes from the securityConfigAvailable property, trimmed and
   * parsed as a Boolean: " TRUE " becomes "TRUE" and gives true, while "yes" or an absent property
   * gives false.
   */
  public boolean isConfigurationAvailable(String szConfiguration, int nUnitType)
      throws NmmOperationException {
    if (szConfiguration == null) {
      return false;
    }

    if (szConfiguration.equals("avctSecureMode")) {
      String szSecConfigAvailable = (String) m_properties.get(SEC_CONF_AVAIL_PROPERTY);
      if (szSecConfigAvailable == null) {
        return false;
      } else {
        szSecConfigAvailable = szSecConfigAvailable.trim();
        return (new Boolean(szSecConfigAvailable)).booleanValue();
      }
    }
    return false;
  }

  /**
   * @param operation The operation to get.
   * @return EnrollmentOperationInterface The implementation of the specified operation; null if none.
   */
  public EnrollmentOperationInterface getOperation(String operation) {
    // Matches by substring of the stored class name, and the first hit wins. Asking for
    // "TrapDestinationOperation" matches both a TrapDestinationOperation and a
    // GenericFourManagerTrapDestinationOperation entry, so whichever was declared first is
    // returned. getOperationProperties applies the same rule.
    for (int i = 0; i < m_operationList.size(); i++) {
      OperationInfo operationInfo = (OperationInfo) m_operationList.get(i);
      if (operationInfo.getName().contains(operation)) {
        return operationInfo.getEnrollmentOperation();
      }
    }
    Trace.logInfo(TRACE_CONTEXT, "Enrollment operation " + operation + " not found.");
    return null;
  }

  /**
   * @param operation The operation to examine.
   * @return Properties The properties of the specified operation; null if none.
   */
  public Properties getOperationProperties(String operation) {
    for (int i = 0; i < m_operationList.size(); i++) {
      OperationInfo operationInfo = (OperationInfo) m_operationList.get(i);
      if (operationInfo.getName().contains(operation)) {
        return operationInfo.getProperties();
      }
    }
    Trace.logInfo(TRACE_CONTEXT, "Enrollment operation " + operation + " not found.");
    return null;
  }

  public void enroll(Unit unit, Map configMap) throws NmmOperationException {
    // configMap must hold a Boolean under avctSecureMode. A missing entry throws
    // NullPointerException when unboxed, and another type throws ClassCastException, both before
    // the loop starts.
    boolean bSecure = ((Boolean) configMap.get("avctSecureMode")).booleanValue();

    for (int i = 0; i < m_operationList.size(); i++) {
      try {
        OperationInfo operationInfo = (OperationInfo) m_operationList.get(i);
      } catch (Exception exception) {
        Trace.logInfo(TRACE_CONTEXT, "Unable to perform operation, need to rollback "
            + exception.toString());
        rollback(unit, m_operationList.size());
        if (exception instanceof NmmOperationException) {
          throw (NmmOperationException) exception;
        }
        throw new NmmOperationException(exception);
      }
    }
  }

  public void deenroll(Unit unit) throws NmmOperationException {
    rollback(unit, m_operationList.size());
  }

  /**
   * Visits indexes from nFromOperation - 1 down to 0, so the last entry added comes first. Zero
   * visits nothing, and a value above the list size throws IndexOutOfBoundsException.
   */
  private void rollback(Unit unit, int nFromOperation) throws NmmOperationException {
    for (int i = nFromOperation - 1; i >= 0; i--) {
      OperationInfo operationInfo = (OperationInfo) m_operationList.get(i);
    }
  }

  /**
   * Holds an operation's class name, its implementation and its properties.
   */
  public class OperationInfo {
    private String m_className;
    private EnrollmentOperationInterface m_enrollmentOperation;
    private Properties m_properties;

    /**
     * Keeps the given references without copying them. As a non-static inner class, each instance
     * also holds a reference to its enclosing BasicEnrollmentSupport.
     */
    public OperationInfo(String name, EnrollmentOperationInterface enrollmentOperation,
        Properties properties) {
      m_className = name;
      m_enrollmentOperation = enrollmentOperation;
      m_properties = properties;
    }

    public String getName() {
      return m_className;
    }

    public EnrollmentOperationInterface getEnrollmentOperation() {
      return m_enrollmentOperation;
    }

    public Properties getProperties() {
      return m_properties;
    }
  }
}
