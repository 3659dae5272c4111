/*
 * Carries an operation id, a rights rule and a map from unit oid (Long) to location name, and
 * flattens them into string properties for AdjustTargetDeviceNamesTaskDelegate, the class named by
 * getDelegateName. The two fixed entries use the OPERATION_ID and OPERATION_RIGHTS_RULE keys.
 * Every other entry is keyed by the decimal oid, so oid 42 with location "Rack A" becomes the
 * property "42"="Rack A".
 */
package com.valtarex.dsview.server.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class AdjustTargetDeviceNamesTask extends UnitProcessingTask
{
    private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.AdjustTargetDeviceNamesTaskDelegate";

    public static final String OPERATION_ID = "OperationId";
    public static final String OPERATION_RIGHTS_RULE = "OperationRightsRule";

    private String m_szOperationId = "";
    private String m_szOperationRightsRule = "";

    /**
     * Keys must be Long and values String; other types fail with ClassCastException in
     * getNonUnitProperties.
     */
    private Map m_mapOperationData = new HashMap /* Long, String */ ();

    public AdjustTargetDeviceNamesTask()
    {
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#getDelegateName()
     */
    protected String getDelegateName()
    {
        return TASK_DELEGATE;
    }

    /**
     * @see com.valtarex.dsview.server.task.UnitProcessingTask#getNonUnitProperties()
     */
    protected Properties getNonUnitProperties()
    {
        Properties properties = new Properties();

        // Properties rejects null values, so setting the id or the rule to null makes this method
        // throw.
        properties.setProperty(OPERATION_ID, m_szOperationId);
        properties.setProperty(OPERATION_RIGHTS_RULE, m_szOperationRightsRule);

        // This guards only against setOperationData(null); in that case just the two fixed entries
        // are written.
        if (m_mapOperationData != null) {

            Iterator iter = m_mapOperationData.entrySet().iterator();

            while (iter.hasNext()) {

                Map.Entry me = (Map.Entry) iter.next();

                Long lOid = (Long) me.getKey();
                String szLocationName = (String) me.getValue();

                properties.setProperty("" + lOid, szLocationName);
            }
        }

        return properties;
    }

    public String getOperationId()
    {
        return m_szOperationId;
    }

    public void setOperationId(String szOperationId)
    {
        m_szOperationId = szOperationId;
    }

    public String getOperationRightsRule()
    {
        return m_szOperationRightsRule;
    }

    public void setOperationRightsRule(String szOperationRightsRule)
    {
        m_szOperationRightsRule = szOperationRightsRule;
    }

    public void setOperationData(Map mapOperationData)
    {
        // Keeps a reference to the caller's map, so later changes to that map show up in the
        // properties.
        m_mapOperationData = mapOperationData;        
    }
}
