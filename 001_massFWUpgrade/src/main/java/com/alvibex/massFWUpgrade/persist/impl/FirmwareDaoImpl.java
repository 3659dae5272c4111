/*
 * Hibernate-backed Firmware DAO. Single-result lookups match by name, by task name, by RPC type
 * plus version, or by name within one fixed RPC type. All of them use uniqueResult, which returns
 * null for no row and throws when more than one row matches. The list queries return every
 * firmware or every firmware name, and deletion is a bulk HQL statement.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.persist.FirmwareDao;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.util.List;

import org.hibernate.Query;

public class FirmwareDaoImpl extends BaseDaoImpl<Firmware> implements FirmwareDao {

	@Override
	public List<String> findAllFirmwareName() {
		return this.getSession().createQuery("select f.name from Firmware f ").list();
	}

	@Override
	public List<Firmware> findAllFirmwares() {
		// A Criteria with no restrictions loads the whole Firmware table.
		return this.getSession().createCriteria(Firmware.class).list();
	}

	@Override
	public void deleteFirmware(List<Integer> fid) {
		Query query = this.getSession().createQuery("delete Firmware f where f.id in (:ids) ");
		query.setParameterList("ids", fid);
		// A bulk delete skips the session, so Firmware objects loaded earlier stay in memory.
		query.executeUpdate();
	}

	@Override
	public Firmware findFirmwareByFirmwareName(String name) {
		Query query = this.getSession().createQuery("select f from Firmware f where f.name in (:name)");
		query.setParameter("name", name);
		return (Firmware) query.uniqueResult();
	}

	@Override
	public String findFirmwareByTaskName(String taskName) {
		// Native SQL joining firmware through FirmwareTasks to the task with the given name.
		// Distinct collapses repeated rows to one name per firmware, and two different firmwares
		// for the task would make uniqueResult throw.
		Query query = this.getSession().createSQLQuery(
				"select distinct f.name from FirmwareTasks ft inner join Firmware f on ft.firmwareId=f.id and taskId=(select id from Task where task.name in (:name)) ");
		query.setParameter("name", taskName);
		return (String) query.uniqueResult();
	}

	@Override
	public Firmware findFirmware(Firmware firmware) {
		// Matches on both rpctype and version, so the same version under another RPC type counts
		// as a different firmware.
		Query query = this.getSession().createQuery("select f from Firmware f where f.rpctype in (:rpcType) and f.version in (:version)");
		query.setParameter("rpcType", firmware.getRpctype());
		query.setParameter("version", firmware.getVersion());
		return (Firmware) query.uniqueResult();
	}

	@Override
	public Firmware findDeviceOnlyFirmware(Firmware firmware) {
		Query query = this.getSession().createQuery("select f from Firmware f where f.name = (:name) and f.rpctype = (:rpcType)");
		query.setParameter("name", firmware.getName());
		// Same name lookup as the two methods below, fixed here to the DeviceOnly RPC type.
		query.setParameter("rpcType", MassFMUpgradeEnums.RpcType.DeviceOnly.type);
		return (Firmware) query.uniqueResult();
	}

	@Override
	public Firmware findRpc2kOnlyFirmware(Firmware firmware) {
		Query query = this.getSession().createQuery("select f from Firmware f where f.name=(:name) and f.rpctype=(:rpcType)");
		query.setParameter("name", firmware.getName());
		query.setParameter("rpcType", MassFMUpgradeEnums.RpcType.Rpc2kOnly.type);
		return (Firmware) query.uniqueResult();
	}

	@Override
	public Firmware findRpc1kOnlyFirmware(Firmware firmware) {
		Query query = this.getSession().createQuery("select f from Firmware f where f.name=(:name) and f.rpctype=(:rpcType)");
		query.setParameter("name", firmware.getName());
		query.setParameter("rpcType", MassFMUpgradeEnums.RpcType.Rpc1kOnly.type);
		return (Firmware) query.uniqueResult();
	}
 
}
