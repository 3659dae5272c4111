package com.valtarex.dsview.server.service.notification.unitNotification;

import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.notification.NotificationProperties;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief Notification data describing a unit or its extended properties
 *
 */
public class UnitProperties implements NotificationProperties
{

    private Settings m_settings;

    private Unit m_unit;

    private Long m_unitOid;

    private String m_szEvent;

    /**
    * @brief UnitProperties Constructor
    * @param data ObjectID for deleted unit or ObjectID for changed settings
    */
    public UnitProperties(Object data, String szEvent, long lSequenceID)
    {
        m_szEvent = szEvent;
        m_lSequenceID = lSequenceID;
        setData(data);
    }

    @SuppressWarnings(
    { "unchecked", "rawtypes" })
    public Map getNotificationData(Nmm nmm)
    {
        Map map = new HashMap();
        if (m_unit != null)
        {
            NmmUnitInfo info = new NmmUnitInfo(nmm, m_unit);
            Map unitMap = info.getData();
            map.put("AvctUnit", unitMap);
        }
        // AvctOid is put even when no unit was found, so deleted units still carry their OID.
        map.put("AvctOid", m_unitOid);
        map.put("AvctEventName", m_szEvent);
        map.put("avctNotificationSequenceNumber", m_lSequenceID);

        // The returned map is read-only; callers must copy it to add entries.
        return Collections.unmodifiableMap(map);
    }

    /**
    * @brief get the unit extended Properties
    */
    public Settings getUnitExtendedProperties()
    {
        return m_settings;
    }

    /**
     * @return the m_szEvent
     */
    public String getEvent()
    {
        return m_szEvent;
    }

    /**
     * @return the m_unit
     */
    public Unit getUnit()
    {
        return m_unit;
    }

    /**
     * @brief get the UnitProperties' Classification
     * @return avctUnitFilter or avctUnitExtendedPropertiesFilter or null
     */
    public String getClassification()
    {
        // Returns null when neither settings nor a unit were found and the event is not a delete.
        String szClassification = null;
        if ( m_settings != null)
        {
            szClassification = "avctUnitExtendedPropertiesFilter";
        }
        else
        {
            //in case of the unit be deleted, the settings is not exist and the m_unit is null.
            //in order to let access by the filter, we should allow it pass.
            if (m_unit != null || m_szEvent.equals(ModelListener.EVENT_DELETE))
            {
                szClassification = "avctUnitFilter";
            }
        }
        return szClassification;
    }

    /**
     * The OID is first tried as a Settings OID; if that settings row has a unit, the OID is
     * replaced by the unit's OID, otherwise it is looked up as a unit OID directly.
     */
    private void setData(Object data)
    {
        if (data != null)
        {
            m_unitOid = (Long) data;

            try
            {
                m_settings = Settings.find(m_unitOid);
                if (m_settings != null)
                {
                    m_unit = m_settings.getUnit();
                    if (m_unit == null)
                    {
                        // Settings without a unit are dropped so getClassification never reports
                        // extended properties for them.
                        m_settings = null;
                    }
                    else
                    {
                        m_unitOid = m_unit.getOid();
                    }
                }
                else
                {
                    m_unit = Unit.find(m_unitOid);
                }
            }
            catch (SQLException sqle)
            {
                // On a database error the fields keep whatever was set before the failure, so
                // m_unit may stay null while m_unitOid is still set.
                Trace.logInfo("UnitProperties:setData", "Can't get settings' unit.");
            }
        }

    }

    private final long m_lSequenceID;
}
