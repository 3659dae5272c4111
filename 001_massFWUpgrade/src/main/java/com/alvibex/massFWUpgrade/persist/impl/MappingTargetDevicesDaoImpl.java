/*
 * Finds and deletes MappingTargetDevices rows, which link a mapping to its target devices, by
 * mapping id, device id or link row id. Deletes are HQL bulk statements on the inherited session.
 * findMaTarDevicesIdByMaId returns link row ids, which is the kind of id that
 * deleteTargetDevicesByMappingIds matches on.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.model.MappingTargetDevices;
import com.alvibex.massFWUpgrade.persist.MappingTargetDevicesDao;

import java.util.List;

import org.hibernate.Query;

@SuppressWarnings("unchecked")
public class MappingTargetDevicesDaoImpl extends
		BaseDaoImpl<MappingTargetDevices> implements MappingTargetDevicesDao {

	public MappingTargetDevicesDaoImpl() {
		super();
	}

	@Override
	public List<MappingTargetDevices> findTargetDevicesByMapping(Mapping mapping) {
		String hql = "select t from MappingTargetDevices t join t.mapping m where m.id="
				+ mapping.getId();
		return getSession().createQuery(hql).list();
	}

	@Override
	public void deleteTargetDevicesByMapping(int id) {
		// HQL bulk deletes cannot contain joins, so the link ids are selected first by a subquery
		// that joins to the mapping.
		Query query = getSession()
				.createQuery(
						"delete MappingTargetDevices d where d.id in "
								+ "(select t.id from MappingTargetDevices t "
								+ "join t.mapping m where m.id=(:id)) ");
		query.setParameter("id", id);
		query.executeUpdate();
	}
	
	@Override
	public void deleteTargetDevicesByIds(List<Integer> ids) {
		Query query = getSession()
				.createQuery("delete MappingTargetDevices d where d.device.id in (:ids) ");
		query.setParameterList("ids", ids);
		query.executeUpdate();
	}
	
	@Override
	public void deleteTargetDevicesByMappingIds(List<Integer> ids) {
		Query query = getSession()
				.createQuery(
						"delete MappingTargetDevices d where d.id in (:ids) ");
		query.setParameterList("ids", ids);
		query.executeUpdate();
		// The flush pushes pending session changes to the database right after the bulk delete.
		getSession().flush();
	}
	
	@Override
	public List<Integer> findMaTarDevicesIdByMaId(List<Integer> ids) {
		Query query = getSession()
				.createQuery(
						"select t.id from MappingTargetDevices t " +
						"inner join t.mapping m where m.id in (:ids) ");
		query.setParameterList("ids", ids);
		return query.list();
	}
}
