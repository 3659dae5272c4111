/*
 * Reads and updates Mapping data and the Config and Device records tied to it, using Criteria and
 * HQL on the inherited session. The finders move between config ids, mapping ids and
 * ConfigurationTasks rows. updateMappings points many mappings at one config in a single bulk
 * update, then flushes and clears the session so later reads come from the database.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.persist.MappingDao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Projections;

@SuppressWarnings("unchecked")
public class MappingDaoImpl extends BaseDaoImpl<Mapping> implements MappingDao {

	public MappingDaoImpl() {
		super();
	}

	@Override
	public int findCount() {
		Criteria criteria = getSession().createCriteria(Mapping.class);
		criteria.setProjection(Projections.rowCount());
		// The count is read through Number, so it works whether the projection returns Long or
		// Integer.
		return ((Number) criteria.uniqueResult()).intValue();
	}

	@Override
	public List<Mapping> findAllMappings() {
		return getSession().createCriteria(Mapping.class).list();
	}

	@Override
	public List<Config> findAllSourceConfigs() {
		return getSession().createCriteria(Config.class).list();
	}

	@Override
	public Device findSourceDeviceByConfigId(int configId) {
		// The config id is concatenated into the HQL. uniqueResult returns null when no device
		// joins to that config and throws when several distinct devices do.
		String hql = "select d from Device d join d.config c where c.id="
				+ configId;
		return (Device) getSession().createQuery(hql).uniqueResult();
	}

	@Override
	public List<Integer> findMappingsByTaskId(Integer taskId) {
		// in(:id) with a single bound value acts as an equality test on taskId; a mapping linked
		// to the task several times appears once per ConfigurationTasks row.
		Query query = getSession().createQuery("select ct.mappingId from ConfigurationTasks ct where ct.taskId in(:id)");
		query.setParameter("id", taskId);
		return query.list();
	}

	@Override
	public List<Mapping> findCompleteMappings() {
		// The inner join keeps only mappings that have at least one target device, and the where
		// clause keeps only those with a config. distinct removes the repeats a mapping gets for
		// each of its target devices.
		return getSession()
				.createQuery(
						"select distinct m from MappingTargetDevices mtc inner join mtc.mapping m "
								+ "where m.config is not null ").list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Mapping> findMappingByConfigIds(List<Integer> configIds) {
		Query query = getSession()
				.createQuery(
						"select distinct m from Mapping m inner join m.config c where c.id in (:ids)");
		query.setParameterList("ids", configIds);
		return query.list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Integer> findMappingIdByConfigIds(List<Integer> configIds) {
		// The ids passed in are matched against the config of the mapping each task refers to.
		Query query = getSession()
				.createQuery(
						"select ct.mappingId from ConfigurationTasks ct, Mapping m where ct.mappingId = m.id and m.config.id in(:ids)");
		query.setParameterList("ids", configIds);
		return query.list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void updateMappings(Config config, List<Integer> mappingIds) {
		Query query = getSession().createQuery(
				"update Mapping m set m.config = :newConfig where m.id in (:ids)");
		query.setParameter("newConfig", config);
		query.setParameterList("ids", mappingIds);
		query.executeUpdate();
		// The flush writes any pending changes before clear discards them. The clear drops cached
		// Mapping instances that still hold the old config, because the bulk update bypassed them.
		getSession().flush();
		getSession().clear();
	}

	@Override
	public Mapping findMappingByMappingId(Integer mappingId) {
		// Every join is inner, so a mapping missing target devices, a config, or a device on that
		// config gives no row and the method returns null.
		Query query = getSession()
				.createQuery(
						"select m from Mapping m inner join m.targetDevices td inner join td.device d inner join m.config c inner join c.device cd where m.id in(:id)");
		query.setParameter("id", mappingId);
		return (Mapping) query.uniqueResult();
	}
}
