/*
 * Declares the mapping operations the program relies on: adding, updating, finding and deleting
 * mappings, the target devices attached to a mapping, and the configs and source devices a mapping
 * is built from. The @ImplementedBy annotation lets Guice supply MappingServiceImpl wherever this
 * interface is injected, without an explicit module binding.
 */
package com.alvibex.massFWUpgrade.service.business.mapping;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.model.MappingTargetDevices;
import com.alvibex.massFWUpgrade.service.business.impl.MappingServiceImpl;

import java.util.List;
import java.util.Vector;

@ImplementedBy(MappingServiceImpl.class)
public interface MappingService {
    /******************Mapping Section****************/
    public void addMapping(Mapping mapping);
    public void updateMapping(Mapping mapping);
    /**
     * The same lookup comes in two shapes: nested untyped Vectors here and a typed Mapping list in
     * findAllMappings2.
     */
    public Vector<Vector> findAllMappings();
    public List<Mapping> findAllMappings2();
    public void deleteMapping(List<Integer> mappingIds);
    public Mapping findMappingById(int mappingId);

    public MappingTargetDevices findTargetDeviceById(int mappingTargetId);
    public Vector<Vector> findAllTargetDevices(List<Integer> deviceIds);
    public Vector<Vector> findAllSourceConfigs(Config c);
    public Config findSelectedConfig(int configId);
    public Vector<Vector> findSourceDeviceByConfigId(int configId);
    /**
     * Takes the mapping together with the full list of target device ids to attach to it.
     */
    public void updateMappingTargetDevices(Mapping mapping, List<Integer> targetDeviceIds);
    public Vector<Vector> findTargetDevicesByMapping(Mapping mapping);
    public List<MappingTargetDevices> findTargetDevicesByMapping2(Mapping mapping);
    public void deleteTargetDevicesByMapping(Mapping mapping);
    public void deleteTargetDevicesByIds(List<Integer> mappingTargetDevicesIds);
    /**
     * Answers with one boolean for the whole list of mapping ids, not one per id.
     */
    public boolean isUsedByRunningTask(List<Integer> mappingIds);
    public Vector<Vector> findCompleteMappings();
    public List<Integer> findMappingIdByConfigIds(List<Integer> configIds);
    public List<Mapping> findMappingByConfigIds(List<Integer> configIds);
}
