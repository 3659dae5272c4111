/*
 * Wraps an entity map as a plugin Unit, storing the same map in the inherited m_entityMap and the
 * public entityMap field; the read community comes from the map, the serial number from its own
 * setter.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.unit;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

public class UnitPlugin extends Unit {
	
	/**
     * DSView object.
     */
    protected static DSViewInterface m_dsview = null;
    protected String serialNumber;
	
	public UnitPlugin(Map entityMap) throws NmmOperationException {
		super(null, entityMap);
		this.m_entityMap = entityMap;
		setEntityMap(entityMap);
    }
	public java.lang.String getReadCommunity()
    {
		// Throws NullPointerException when the map lacks an AvctReadCommunity entry, because
		// toString is called on the lookup result.
		return m_entityMap.get("AvctReadCommunity").toString();
    }
	public Map getEntityMap() {
		return entityMap;
	}
	public void setEntityMap(Map entityMap) {
		this.entityMap = entityMap;
	}
	public Map entityMap;
	
	
	public void setSerialNumber (String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public String getSerialNumber ( ) {
		return serialNumber;
	}
}
