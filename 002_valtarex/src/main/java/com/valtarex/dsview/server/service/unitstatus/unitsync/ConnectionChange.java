package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.action.units.units.device.tools.DiscoveredConnectionPath;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;

/**
 * This object contains all the objects and information needed for the unit synchronizer service to detect and
 * perform a connection path change.
 */
public class ConnectionChange {

    /**
     * Constructor.
     *
     * @param unit the model unit object
     * @param du the discovered unit object
     * @param cp the model connection path
     * @param dcp the discovered connection path
     * @param nLevel the connection path level
     * @param uc the model unit connection
     * @param dc the discovered connection
     * @param szDBProperty the property name in the model connection (e.g. deviceName, modelName, etc.)
     * @param szDiscoveredProperty the discovered identifier of what value we are interested in, which
     *   may or may not be the same as szDBProperty
     */
    public ConnectionChange(
        Unit unit, DiscoveredUnit du, ConnectionPath cp, DiscoveredConnectionPath dcp,
        int nLevel, UnitConnection uc, DiscoveredConnection dc, String szDBProperty,
        String szDiscoveredProperty) {

        // Holds references only; the property names tell the sync service which value in the model
        // connection and which in the discovered connection to compare.
        m_unit = unit;
        m_du = du;
        m_cp = cp;
        m_dcp = dcp;
        m_nLevel = nLevel;
        m_uc = uc;
        m_dc = dc;
        m_szDBProperty = szDBProperty;
        m_szDiscoveredProperty = szDiscoveredProperty;
    }

    /**
     * @return the model unit object
     */
    public Unit getUnit() {
        return m_unit;
    }

    /**
     * @return the discovered unit object
     */
    public DiscoveredUnit getDiscoveredUnit() {
        return m_du;
    }
    /**
     * @return the model connection path
     */
    public ConnectionPath getConnectionPath() {
        return m_cp;
    }

    /**
     * @return the discovered connection path
     */
    public DiscoveredConnectionPath getDiscoveredConnectionPath() {
        return m_dcp;
    }

    /**
     * @return the connection path level
     */
    public int getLevel() {
        // Level within the connection path that this change applies to.
        return m_nLevel;
    }

    /**
     * @return the property name in the model connection (e.g. name, modelName, etc.)
     */
    public String getDBProperty() {
        // May differ from getDiscoveredProperty(), because the model and discovery name the same
        // value differently.
        return m_szDBProperty;
    }

    /**
     * @return the discovered identifier of what value we are interested in, which
     *   may or may not be the same as the DB property
     */
    public String getDiscoveredProperty() {
        return m_szDiscoveredProperty;
    }

    /**
     * @return the model unit connection
     */
    public UnitConnection getUnitConnection() {
        return m_uc;
    }

    /**
     * @return the discovered connection
     */
    public DiscoveredConnection getDiscoveredConnection() {
        return m_dc;
    }


    /**
     * No setters exist, so every field is fixed once constructed.
     */
    private Unit m_unit;
    private DiscoveredUnit m_du;
    private ConnectionPath m_cp;
    private DiscoveredConnectionPath m_dcp;
    private int m_nLevel;
    private UnitConnection m_uc;
    private DiscoveredConnection m_dc;
    private String m_szDBProperty;
    private String m_szDiscoveredProperty;
}
