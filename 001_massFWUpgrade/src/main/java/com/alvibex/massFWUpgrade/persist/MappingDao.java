/*
 * Mapping persistence contract for counting and listing mappings, finding source configs and a
 * config's source device, and resolving mapping ids from task or config ids. It also repoints a
 * set of mappings at another config. Guice binds MappingDaoImpl by default.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.persist.impl.MappingDaoImpl;

import java.util.List;

@ImplementedBy(MappingDaoImpl.class)
public interface MappingDao extends BaseDao<Mapping> {

	public int findCount();

	public List<Mapping> findAllMappings();

	public List<Config> findAllSourceConfigs();

	public Device findSourceDeviceByConfigId(int configId);

	/**
	 * Find all mappings by given taskId
	 * 
	 * @param taskId
	 * @return List<Integer>
	 */
	public List<Integer> findMappingsByTaskId(Integer taskId);

	/**
	 * Find complete mappings.
	 * 
	 * @return
	 */
	public List<Mapping> findCompleteMappings();

	public List<Mapping> findMappingByConfigIds(List<Integer> configIds);

	public void updateMappings(Config config, List<Integer> mappingIds);

	public Mapping findMappingByMappingId(Integer mappingId);

	public List<Integer> findMappingIdByConfigIds(List<Integer> configIds);

}
