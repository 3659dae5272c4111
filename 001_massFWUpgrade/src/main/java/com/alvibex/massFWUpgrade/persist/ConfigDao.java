/*
 * Config persistence contract built on the generic one. It adds bulk delete, an update, a save,
 * lookup by a list of config ids and lookup by owning device, and Guice injects ConfigDaoImpl
 * where no other binding exists.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.persist.impl.ConfigDaoImpl;

import java.util.List;

@ImplementedBy(ConfigDaoImpl.class)
public interface ConfigDao extends BaseDao<Config> {

	public void deleteConfig(List<Integer> configIds);

	public void updateConfig(Config config);

	public void saveConfig(Config config);

	public List<Config> findConfigsByConfigIds(List<Integer> configIds);

	public Config findConfigByDeviceId(int deviceId);
}
