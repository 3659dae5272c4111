/*
 * Persistence contract for the rows that tie a mapping to its target devices. It lists them for a
 * mapping, resolves their ids from mapping ids, and deletes them by id lists or by one mapping id.
 * Guice defaults to MappingTargetDevicesDaoImpl.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.model.MappingTargetDevices;
import com.alvibex.massFWUpgrade.persist.impl.MappingTargetDevicesDaoImpl;

import java.util.List;

@ImplementedBy(MappingTargetDevicesDaoImpl.class)
public interface MappingTargetDevicesDao extends BaseDao<MappingTargetDevices> {


	public List<MappingTargetDevices> findTargetDevicesByMapping(Mapping mapping);

	public void deleteTargetDevicesByIds(List<Integer> deviceIds);

	public List<Integer> findMaTarDevicesIdByMaId(List<Integer> mappingIds);

	public void deleteTargetDevicesByMapping(int mappingId);

	public void deleteTargetDevicesByMappingIds(List<Integer> mappingTargetDevicesIds);

}
