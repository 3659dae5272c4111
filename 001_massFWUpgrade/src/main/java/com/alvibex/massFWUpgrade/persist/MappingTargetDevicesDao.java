package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.model.MappingTargetDevices;
import com.alvibex.massFWUpgrade.persist.impl.MappingTargetDevicesDaoImpl;

import java.util.List;

/**
 * Guice binds this interface to MappingTargetDevicesDao's implementation by default.
 */
@ImplementedBy(MappingTargetDevicesDaoImpl.class)
public interface MappingTargetDevicesDao extends BaseDao<MappingTargetDevices> {


	public List<MappingTargetDevices> findTargetDevicesByMapping(Mapping mapping);

	public void deleteTargetDevicesByIds(List<Integer> mappingTargetDevicesId);

	public List<Integer> findMaTarDevicesIdByMaId(List<Integer> maId);

	/**
	 * Takes a single mapping id despite the parameter name.
	 */
	public void deleteTargetDevicesByMapping(int ids);

	public void deleteTargetDevicesByMappingIds(List<Integer> mappingIds);

}
