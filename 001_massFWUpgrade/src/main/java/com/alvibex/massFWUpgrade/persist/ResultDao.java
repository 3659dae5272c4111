/*
 * Result persistence contract with deletes keyed by device ids, one task id or several task ids, a
 * per-task listing, and a lookup for a matching stored result; Guice defaults to ResultDaoImpl.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.persist.impl.ResultDaoImpl;

import java.util.List;

@ImplementedBy(ResultDaoImpl.class)
public interface ResultDao extends BaseDao<Result> {

	public void deleteResultsByDeviceIds(List<Integer> deviceIds);

	public List<Result> findResultsByTaskId(int taskId);

	public Result findExistedResult(Result result);

	public void deleteResultByTaskId(int taskId);

	public void deleteResultByTaskIds(List<Integer> taskIds);

}
