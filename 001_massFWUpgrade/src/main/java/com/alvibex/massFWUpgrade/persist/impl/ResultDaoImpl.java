/*
 * Deletes and finds Result rows, each tied to one device and one task, through HQL on the
 * inherited session. findExistedResult looks up the stored row for the device and task of a given
 * Result.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.persist.ResultDao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class ResultDaoImpl extends BaseDaoImpl<Result> implements ResultDao {

	public ResultDaoImpl() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deleteResultsByDeviceIds(List<Integer> deviceIds) {
		Query query = getSession().createQuery(
				"delete Result r where r.device.id in (:ids)");
		query.setParameterList("ids", deviceIds);
		query.executeUpdate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Result> findResultsByTaskId(int taskId) {
		// The condition on t.id drops rows with no task, so the left join here returns the same
		// rows an inner join would.
		Query query = getSession().createQuery(
				"select r from Result r left join r.task t where t.id in (:id)");
		query.setParameter("id", taskId);
		return query.list();
	}

	@Override
	public Result findExistedResult(Result result) {
		Criteria criteria = getSession().createCriteria(Result.class);
		// Both the device and the task of the argument must be set. uniqueResult returns null when
		// no Result exists for that pair and throws when several do.
		criteria.add(Restrictions.eq("device.id", result.getDevice().getId()));
		criteria.add(Restrictions.eq("task.id", result.getTask().getId()));
		return (Result) criteria.uniqueResult();
	}

	@Override
	public void deleteResultByTaskId(int id) {
		Query query = getSession()
				.createQuery("delete Result r where r.task.id in (:id)");
		// in (:id) with one bound value deletes exactly the results of that single task.
		query.setParameter("id", id);
		query.executeUpdate();
	}

	@SuppressWarnings("unchecked")
	@Override
    public void deleteResultByTaskIds(List<Integer> ids) {
        Query query = getSession().createQuery(
                "delete Result r where r.task.id in (:ids)");
        query.setParameterList("ids", ids);
        query.executeUpdate();
    }

}
