/*
 * Hibernate-backed Config DAO using bulk HQL deletes and updates, inserts through the inherited
 * save, and HQL lookups by id list or device id. Each write method ends by clearing the session,
 * and updateConfig and saveConfig flush first, so later reads go to the database instead of cached
 * Config objects. Clearing also detaches every other entity that session holds.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.persist.ConfigDao;

import java.util.List;

import org.hibernate.Query;

public class ConfigDaoImpl extends BaseDaoImpl<Config> implements ConfigDao {

	public void deleteConfig(List<Integer> configIds) {
		Query query = getSession().createQuery("delete Config c where c.id in (:ids)");
		query.setParameterList("ids", configIds);
		query.executeUpdate();
		// A bulk delete bypasses the session cache, so without this clear the deleted Config
		// objects would still look loaded.
		this.getSession().clear();
	}

	public void updateConfig(Config config) {
		Query query = this.getSession()
				.createQuery("update Config c set c.readtime=:Nreadtime,c.configFilePath=:NconfigFilePath where c.id=:Nid");
		query.setParameter("Nreadtime", config.getReadtime());
		query.setParameter("NconfigFilePath", config.getConfigFilePath());
		query.setParameter("Nid", config.getId());
		query.executeUpdate();
		this.getSession().flush();
		this.getSession().clear();
	}

	public void saveConfig(Config config) {
		this.save(config);
		this.getSession().flush();
		this.getSession().clear();
	}

	@Override
	public List<Config> findConfigsByConfigIds(List<Integer> configIds) {
		Query query = this.getSession().createQuery("select distinct c from Config c where c.id in (:ids)");
		query.setParameterList("ids", configIds);
		return query.list();
	}

	@Override
	public Config findConfigByDeviceId(int deviceId) {
		Query query = this.getSession().createQuery("select distinct c from Config c where c.device.id in (:id)");
		query.setParameter("id", deviceId);
		// uniqueResult returns null when the device has no config and throws if it has more than
		// one.
		return (Config) query.uniqueResult();
	}

}
