/*
 * Creates, edits, deletes, lists and runs two kinds of task: configuration pushes, which are
 * linked to mappings through ConfigurationTasks rows, and firmware upgrades, which are linked to
 * devices through FirmwareTasks rows. To run a task, a Runnable is handed to ThreadUtil, and that
 * job calls runConfigTask or runFirmwareTask. Each of these starts one worker per target device on
 * a static fixed pool, then polls the static progressMap every three seconds until the average
 * progress reaches 100. It then drains a shared BlockingQueue of Result objects, saving each one,
 * and sets the task to Complete or Failed. The table-style finders turn entities into Vector rows
 * for the task window.
 */
package com.alvibex.massFWUpgrade.service.business.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.ConfigurationTasks;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.model.FirmwareTasks;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.model.MappingTargetDevices;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.persist.ConfigDao;
import com.alvibex.massFWUpgrade.persist.ConfigurationTasksDao;
import com.alvibex.massFWUpgrade.persist.DeviceDao;
import com.alvibex.massFWUpgrade.persist.FirmwareDao;
import com.alvibex.massFWUpgrade.persist.FirmwareTasksDao;
import com.alvibex.massFWUpgrade.persist.MappingDao;
import com.alvibex.massFWUpgrade.persist.MappingTargetDevicesDao;
import com.alvibex.massFWUpgrade.persist.ResultDao;
import com.alvibex.massFWUpgrade.persist.TaskDao;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.PushConfig;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.IUpgradeFirmware;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.UpgradeFactory;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;
import com.alvibex.massFWUpgrade.util.multithreads.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskServiceImpl implements TaskService {

	Logger logger = LoggerFactory.getLogger(TaskServiceImpl.class);

	/**
	 * The DAOs are field-injected by Guice, so they are filled only when the instance comes from
	 * the injector; the queued jobs fetch TaskService through BeanFactory.getBean for the same
	 * reason.
	 */
	@Inject
	TaskDao taskDao;

	@Inject
	MappingDao mappingDao;

	@Inject
	ConfigurationTasksDao conTaskDao;

	@Inject
	FirmwareDao firmwareDao;

	@Inject
	DeviceDao deviceDao;

	@Inject
	FirmwareTasksDao firmwareTaskDao;

	@Inject
	ResultDao resultDao;

	@Inject
	ConfigDao configDao;
	
	@Inject
	MappingTargetDevicesDao targetDevicesDao;

	private final Lock lock = new ReentrantLock();

	/**
	 * Pattern for the runtime column in convertTaskDetail and the time column in
	 * findResultsByTaskId: year-month-day, then 24-hour time with seconds.
	 */
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Static, so every instance shares one pool; it runs the per-device PushConfig workers, while
	 * ThreadUtil runs the outer job that waits on them.
	 */
	private static ExecutorService configSetThreadPool = Executors.newFixedThreadPool(MFWUtil
			.getConfigurationTreadsPoolSize());

	/**
	 * Shared pool for the per-device IUpgradeFirmware workers started by runFirmwareTask; its size
	 * comes from MFWUtil.
	 */
	private static ExecutorService firmwareUpThreadPool = Executors.newFixedThreadPool(MFWUtil
			.getFirmwareTreadsPoolSize());

	/**
	 * Keyed by device serial number, each value is a two-element list: index 0 holds the device's
	 * progress as an Integer and index 1 holds the owning task id. Because the key is the serial
	 * number, a later run on the same device replaces that device's entry. The constructor
	 * arguments are initial capacity 8, load factor 0.9 and concurrency level 1.
	 */
	private static ConcurrentHashMap<String, List> progressMap = new ConcurrentHashMap<String, List>(8, 0.9f, 1);

	/**
	 * Returns the live shared map, not a copy, so callers see and change the same entries that
	 * updateTaskProgress averages.
	 */
	@Override
	public ConcurrentHashMap<String, List> getProgressMap() {
		return progressMap;
	}

	/**
	 * Replaces the static map for all instances; code that fetched the old map earlier, such as
	 * the local map in runConfigTask, keeps writing to the old one.
	 */
	@Override
	public void setProgressMap(ConcurrentHashMap<String, List> progressMap) {
		TaskServiceImpl.progressMap = progressMap;
	}

	/**
	 * A null or empty DAO result becomes an empty Vector, so the table model never receives null.
	 */
	@Override
	public Vector<Vector> findAllTasks() {
		taskDao.clear();
		List<Task> list = taskDao.findAllTasks();
		if (list == null || list.size() == 0) {
			return new Vector<Vector>();
		} else {
			return convertTaskDetail(list);
		}
	}

	/**
	 * Convert task list to vector
	 * 
	 * @param list
	 * @return
	 */
	private Vector<Vector> convertTaskDetail(List<Task> list) {
		// Builds one row per task with seven cells in this order: name, type label, status label,
		// formatted runtime, progress, a Result link label and the task id last. An unknown type
		// gives a null cell. Any status that is not Running, Complete or NotStart is shown as
		// Failed. Complete and Failed are wrapped in underline HTML so they render like links.
		Vector<Vector> res = new Vector<Vector>();
		if (list == null || list.size() == 0) {
			return res;
		}
		DecimalFormat df = createFloatFormatter();
		for (Task task : list) {
			Vector<Object> v = new Vector<Object>();
			v.add(task.getName());
			if (MassFMUpgradeEnums.TaskType.Config.type == task.getType()) {
				v.add(MassFMUpgradeEnums.TaskType.Config.name);
			} else if (MassFMUpgradeEnums.TaskType.Firmware.type == task.getType()) {
				v.add(MassFMUpgradeEnums.TaskType.Firmware.name);
			} else {
				v.add(null);
			}
			if (MassFMUpgradeEnums.TaskStatus.Running.type == task.getStatus()) {
				v.add(MassFMUpgradeEnums.TaskStatus.Running.name);
			} else if (MassFMUpgradeEnums.TaskStatus.Complete.type == task.getStatus()) {
				v.add("<html><u>" + MassFMUpgradeEnums.TaskStatus.Complete.name + "</u><html>");
			} else if (MassFMUpgradeEnums.TaskStatus.NotStart.type == task.getStatus()) {
				v.add(MassFMUpgradeEnums.TaskStatus.NotStart.name);
			} else {
				v.add("<html><u>" + MassFMUpgradeEnums.TaskStatus.Failed.name + "</u><html>");
			}
			v.add(dateformat.format(task.getRuntime()));
			if (null != task.getProgress()) {
				v.add(task.getProgress());
			} else {
				// A task that has never run has null progress; it is shown as 0 so the progress
				// cell always holds a number.
				v.add(0);
			}
			v.add("<html><u>Result</u><html>");
			v.add(task.getId());
			res.add(v);
		}
		return res;
	}

	/**
	 * Create decimal formatter
	 * 
	 * @return DecimalFormat
	 */
	private DecimalFormat createFloatFormatter() {
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0.0");
		return df;
	}

	/**
	 * Renames the existing task, stamps it with the current time and marks it Running. It then
	 * deletes the task's old results and the config-task rows named by conTaskIds, adds one row
	 * per mapping and queues the run. The task is flushed and cleared before the row rebuild so
	 * the DAOs start from a fresh state.
	 */
	@Override
	@Named("tranctional")
	public void updateConfigUpgradeTask(int taskId, List<Integer> conTaskIds, String taskName,
			List<Integer> mappingIds, TaskMainWindow tmw) {
		Task task = taskDao.findTaskByTaskId(taskId);
		task.setName(taskName);
		task.setRuntime(new Date());
		task.setStatus(MassFMUpgradeEnums.TaskStatus.Running.type);
		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();
		
		resultDao.deleteResultByTaskId(taskId);
		conTaskDao.deleteConTaskByTaskId(conTaskIds);

		for (Integer mappingId : mappingIds) {
			ConfigurationTasks conTasks = createConTasks(task, mappingId);
			conTaskDao.saveOrUpdate(conTasks);
		}
		conTaskDao.flush();
		conTaskDao.clear();
		// The job runs on a ThreadUtil worker. runConfigTask blocks until progress reaches 100 and
		// all results are collected, and only then are the task table refreshed and the target
		// devices set back to NotStart. The anonymous class captures task, mappingIds and tmw,
		// which must stay effectively final.
		final List<Runnable> jobs = new ArrayList<Runnable>();
		// queue the job that runs the task
		jobs.add(new Runnable() {
			public void run() {
				TaskService taskService = BeanFactory.getBean(TaskService.class);
				DeviceService deviceService = BeanFactory.getBean(DeviceService.class);

				taskService.runConfigTask(mappingIds, task, tmw);
				tmw.initializeTable();

				// while tasks are completed, the selected devices' status is
				// set to "Not Start"
				List<Integer> selectedDeviceIds = findSelectedCfgDevicesID(task.getId());
				if (selectedDeviceIds != null) {
					deviceService.setStatus(selectedDeviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
					tmw.getMainScreen().getDeviceMainWindow().initializeTable();
				}
			}
		});
		// If queuing throws, the trace is printed and the method returns normally, leaving the
		// task stored as Running.
		try {
			ThreadUtil.addJobForConfig(jobs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan of this task's config rows. Integer.equals is used, so mappingId must not be
	 * null, while a row with a null mapping id simply does not match.
	 */
	private boolean hasConTask(Task task, Integer mappingId) {
		List<ConfigurationTasks> conTasks = conTaskDao.findConfigTaskByTaskId(task.getId());
		if (conTasks != null) {
			for (ConfigurationTasks conTask : conTasks) {
				if (mappingId.equals(conTask.getMappingId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds an unsaved link row. The task must already have an id, which is why every caller
	 * saves and flushes the task first.
	 */
	ConfigurationTasks createConTasks(Task task, Integer mappingId) {
		ConfigurationTasks configTask = new ConfigurationTasks();
		configTask.setTaskId(task.getId());
		configTask.setMappingId(mappingId);
		return configTask;
	}

	/**
	 * Runs on the caller's thread and returns only after all three phases finish: the push workers
	 * are created and submitted, updateTaskProgress waits for the average to reach 100, and then
	 * one result per target device is collected before the task status is written.
	 */
	@Override
	@Named("tranctional")
	public void runConfigTask(List<Integer> mappingIds, Task task, TaskMainWindow tmw) {

		logger.info("TaskId=" + task.getId() + " TaskName=" + task.getName() + " has begun");

		boolean taskResult = true;
		ArrayList<PushConfig> list = new ArrayList<PushConfig>();
		ArrayList<Device> deviceList = new ArrayList<Device>();

		// create config rpc threads
		ConcurrentHashMap<String, List> map = getProgressMap();
		// list and deviceList are filled as out-parameters. The returned count of target devices
		// over all mappings becomes the capacity of the shared result queue.
		int threadSize = createPushThreads(mappingIds, list, deviceList, task, map);

		// submit config threads
		BlockingQueue<Result> runResult = runPushThreads(threadSize, list);

		// Results pile up in the shared queue while progress is polled. Its capacity equals the
		// number of devices, so one result from each device fits before anything drains it.
		updateTaskProgress(task, tmw);
		// Identify the result of config rpc threads
		boolean success = checkConfigSettingResult(task, runResult, deviceList);

		if (!success) {
			taskResult = false;
		}

		logger.info("TaskId=" + task.getId() + " TaskName=" + task.getName() + " has completed\n");

		// update task status according to result of config task
		updateConfigTaskStatus(task, taskResult);
	}

	/**
	 * For each mapping, builds the source unit from the mapping's config device, then one
	 * PushConfig per target device. size grows by a mapping's target count before that mapping's
	 * devices are processed, so each worker's private queue capacity is the running total. For
	 * example, mapping A with 2 targets and then B with 3 give capacity 2 to A's workers and 5 to
	 * B's, and the method returns 5.
	 */
	private int createPushThreads(List<Integer> mappingIds, ArrayList<PushConfig> list, ArrayList<Device> deviceList,
			Task task, ConcurrentHashMap<String, List> map) {
		int size = 0;
		Integer threadCnt = 0;
		for (Integer mappingId : mappingIds) {
			Mapping mapping = mappingDao.findMappingByMappingId(mappingId);
			UnitMassFM sourceUnit = createSourceUnitUnit(mapping);

			Set<MappingTargetDevices> devices = mapping.getTargetDevices();
			size += mapping.getTargetDevices().size();
			for (MappingTargetDevices targetDevices : devices) {
				Device device = targetDevices.getDevice();
				List currentDeviceProgress = new ArrayList();
				// Every progress entry starts as [0, taskId]; threadCnt is never changed here.
				currentDeviceProgress.add(threadCnt);
				currentDeviceProgress.add(task.getId());
				deviceList.add(device);
				PushConfig r = createConfigSetThread(mapping, sourceUnit, device, size);
				// Only workers that createConfigSetThread did not pre-fail get a progress entry,
				// so a device with no readable config file or a blank serial does not count in
				// updateTaskProgress's average.
				if (r.getRunningResult().isEmpty()) {
					map.put(device.getSerialNumber(), currentDeviceProgress);
				}
				if (r != null) {
					list.add(r);
				}
			}
		}
		return size;
	}

	/**
	 * Makes every worker report into one queue. A worker whose private queue is empty gets the
	 * shared queue swapped in. A pre-failed worker keeps its own queue, and its single failure
	 * Result is copied into the shared queue so checkConfigSettingResult still receives one result
	 * for that device. For example, with 3 devices and 1 pre-failed, the shared queue of capacity
	 * 3 starts with 1 result and 2 workers report into it. All workers, pre-failed or not, are
	 * submitted to configSetThreadPool.
	 */
	private BlockingQueue<Result> runPushThreads(int size, ArrayList<PushConfig> listPushConfig) {
		BlockingQueue<Result> runningResults = new ArrayBlockingQueue<Result>(size);

		for (PushConfig r : listPushConfig) {
			if (r.getRunningResult().isEmpty()) {
				r.setRunningResult(runningResults);
			} else {
				runningResults.addAll(r.getRunningResult());
			}
			if (null != r) {
				configSetThreadPool.submit(r);
			}
		}
		return runningResults;
	}

	/**
	 * Create a config rpc thread
	 * 
	 * @param currentMapping
	 * @param sourceUnit
	 * @param targetDevice
	 * @param size
	 * @return
	 */
	private PushConfig createConfigSetThread(Mapping currentMapping, UnitMassFM sourceUnit, Device targetDevice,
			int size) {
		// Prepares a NotStart Result for the device, which is queued only if setup fails. On
		// success the worker gets an empty private queue, which runPushThreads later replaces.
		PushConfig result = BeanFactory.getBean(PushConfig.class);

		Result currentResult = new Result();
		currentResult.setEffectivetime(new Date());
		currentResult.setStatus(MassFMUpgradeEnums.Result.NotStart.type);
		currentResult.setDevice(targetDevice);

		BlockingQueue<Result> runningResults = new ArrayBlockingQueue<Result>(size);
		UnitMassFM targetUnit = createTargetUnit(targetDevice);
		result.setOperationType(currentMapping.getConfigurationType());
		result.setOperationSet(currentMapping.getConfigurationSetArray());
		result.setSourceUnit(sourceUnit);
		result.setTargetUnit(targetUnit);
		result.setRunningResult(runningResults);
		// The config file is looked up under the configurations folder of the root path, with
		// every colon in the stored path turned into a dot. The opened stream is handed to the
		// worker and is not closed in this method.
		String path = currentMapping.getConfig().getConfigFilePath().replace(":", ".");
		File file = new File(MFWUtil.getCurrentRootPath() + "configurations/" + path);
		FileInputStream ins = null;
		try {
			ins = new FileInputStream(file);
			result.setIstream(ins);
			// A blank target serial marks the device Failed with the target error, even though the
			// stream was already attached.
			if (targetUnit.getSerialNumber().isEmpty()) {
				currentResult.setStatus(MassFMUpgradeEnums.Result.Failed.type);
				currentResult.setResultDetail(SysErrorMsg.pushErrorTarget());
				runningResults.add(currentResult);
				result.setRunningResult(runningResults);
			}
		} catch (Exception e) {
			currentResult.setStatus(MassFMUpgradeEnums.Result.Failed.type);
			currentResult.setResultDetail(SysErrorMsg.pushErrorSource());
			runningResults.add(currentResult);
			result.setRunningResult(runningResults);
		}
		return result;
	}

	/**
	 * Progress is forced to 100 whatever the outcome, so the table shows the task as finished; the
	 * status follows the aggregated result.
	 */
	private void updateConfigTaskStatus(Task task, boolean result) {
		task.setProgress(100);
		if (result) {
			task.setStatus(MassFMUpgradeEnums.TaskStatus.Complete.type);
		} else {
			task.setStatus(MassFMUpgradeEnums.TaskStatus.Failed.type);
		}
		taskDao.updateTask(task);
	}

	/**
	 * Polls once per device, waiting up to the configured time in seconds each time. A Failed
	 * result makes the task fail but collection goes on. Each received result is linked to the
	 * task, its device is removed from deviceList and the result is saved. deviceList is the
	 * caller's list and shrinks as results arrive.
	 */
	private boolean checkConfigSettingResult(Task task, BlockingQueue<Result> list, ArrayList<Device> deviceList) {
		boolean result = true;
		Result r = null;
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			try {
				r = list.poll(MFWUtil.getConfigurationWaitTime(), TimeUnit.SECONDS);
				// A poll that times out writes a Timeout failure for each device still in
				// deviceList and returns false at once. For example, with 3 devices where 2 report
				// and the third poll times out, one Timeout row is written for the remaining
				// device.
				if (null == r) {
					// all devices are failed while time out is reached
					for (Device targetDevice : deviceList) {
						Result re = new Result();
						re.setStatus(MassFMUpgradeEnums.Result.Failed.type);
						re.setEffectivetime(new Date());
						re.setDevice(targetDevice);
						re.setResultDetail("Timeout");
						re.setTask(task);
						saveConfigSetResult(re);
					}
					return false;
				}
				if (r.getStatus() == MassFMUpgradeEnums.Result.Failed.type) {
					result = false;
				}
				r.setTask(task);
				// Walks the list backwards and stops at the first device with the same id, so a
				// device listed twice loses only one entry for each result.
				for (int j = deviceList.size() - 1; j >= 0; j--) {
					if (r.getDevice().getId() == deviceList.get(j).getId()) {
						deviceList.remove(j);
						break;
					}
				}
				saveConfigSetResult(r);
			} catch (InterruptedException e) {
				// build failed results for the remaining devices when waiting
				// is interrupted
				for (Device device : deviceList) {
					Result resForError = new Result();
					resForError.setStatus(MassFMUpgradeEnums.Result.Failed.type);
					resForError.setEffectivetime(new Date());
					resForError.setDevice(device);
					resForError.setResultDetail("Download interrupted");
					resForError.setTask(task);
				}
			}
		}
		return result;
	}
	
	/**
	 * Checks firmware upgrade result. Update them one by one
	 * @param task
	 * @param list
	 * @param deviceList
	 * @return
	 */
	private boolean checkFirmwareUpgradeResult(Task task, BlockingQueue<Result> list, ArrayList<Device> deviceList) {
		boolean result = true;
		Result r = null;
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			try {
				r = list.poll(MFWUtil.getFirmwareWaitTime(), TimeUnit.SECONDS);
				if (null == r) {
					// while time out is reached for all devices are failed
					for (Device targetDevice : deviceList) {
						Result re = new Result();
						re.setStatus(MassFMUpgradeEnums.Result.Failed.type);
						re.setEffectivetime(new Date());
						re.setDevice(targetDevice);
						re.setResultDetail("Timeout");
						re.setTask(task);
						saveConfigSetResult(re);
					}
					return false;
				}
				if (null == r.getStatus() || r.getStatus() == MassFMUpgradeEnums.Result.Failed.type) {
					result = false;
				}
				r.setTask(task);
				// Without a break, every entry for the reporting device's id is removed, not just
				// the first one.
				for (int j = deviceList.size() - 1; j >= 0; j--) {
					if (r.getDevice().getId() == deviceList.get(j).getId()) {
						deviceList.remove(j);
					}
				}
				saveConfigSetResult(r);
			} catch (InterruptedException e) {
				// build failed results for the remaining devices when waiting
				// is interrupted
				for (Device device : deviceList) {
					Result resForError = new Result();
					resForError.setStatus(MassFMUpgradeEnums.Result.Failed.type);
					resForError.setEffectivetime(new Date());
					resForError.setDevice(device);
					resForError.setResultDetail("Download interrupted");
					resForError.setTask(task);
				}
			}
		}
		return result;
	}

	/**
	 * Upserts a result: findExistedResult looks for a stored row matching this one, and on a match
	 * the new object takes that row's id and is written over it.
	 */
	private void saveConfigSetResult(Result result) {
		// check if the pair existed and reset the result
		Result existedResult = resultDao.findExistedResult(result);
		if (existedResult == null) {
			resultDao.save(result);
		} else {
			// The DAO is cleared first so the row loaded by the lookup is no longer held next to
			// the new object that now carries the same id.
			resultDao.clear();
			result.setId(existedResult.getId());
			resultDao.update(result);
		}
		resultDao.flush();
	}

	/**
	 * Create target unit
	 * 
	 * @param device
	 * @return
	 */
	private UnitMassFM createTargetUnit(Device device) {
		int deviceId = device.getId();
		String deviceIp = device.getIp();
		String serialNumber = device.getSerialNumber();
		String writeCommunity = device.getWriteCommunity();
		String readCommunity = device.getReadCommunity();
		String deviceObwiUsername = device.getObwiUsername();
		String deviceObwiPassword = device.getObwiPassword();
		String snmpv3UserName = device.getSnmpv3UserName();
		String snmpv3AuthPassword = device.getSnmpv3AuthPassword();
		String snmpv3PrivPassword = device.getSnmpv3PrivPassword();
		String snmpv3AuthProtocol = device.getSnmpv3AuthProtocol();
		String snmpv3PrivProtocol = device.getSnmpv3PrivProtocol();
		String snmpv3SecurityLevel = device.getSnmpv3SecurityLevel();
		String snmpv3Protocol = device.getSnmpProtocol();
		Integer alvibexTypeCode = device.getAlvibexType();
		String alvibexType = null;
		if (MassFMUpgradeEnums.AlvibexType.MPX.type == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPX.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPHNB.type == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPHNB.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPHNC.type == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPHNC.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NB.type == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NB.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NC.type == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NC.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NR.type == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NR.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NM.type == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NM.name;
		}
		String deviceName = device.getName();
		int itemNumber = 4;
		UnitMassFM targetDevice = new UnitMassFM(deviceId, deviceIp, serialNumber, writeCommunity, readCommunity,
				deviceObwiUsername, deviceObwiPassword, null, itemNumber, alvibexType, null, deviceName, snmpv3UserName,
				snmpv3AuthPassword, snmpv3PrivPassword, snmpv3AuthProtocol, snmpv3PrivProtocol, snmpv3SecurityLevel,
				snmpv3Protocol);
		targetDevice.setDevice(device);
		return targetDevice;
	}

	/**
	 * Create source unit
	 * 
	 * @param currentMapping
	 * @return
	 */
	private UnitMassFM createSourceUnitUnit(Mapping currentMapping) {
		int deviceId = currentMapping.getConfig().getDevice().getId();
		String deviceIp = currentMapping.getConfig().getDevice().getIp();
		String serialNumber = currentMapping.getConfig().getDevice().getSerialNumber();
		String writeCommunity = currentMapping.getConfig().getDevice().getWriteCommunity();
		String readCommunity = currentMapping.getConfig().getDevice().getReadCommunity();
		String deviceObwiUsername = currentMapping.getConfig().getDevice().getObwiUsername();
		String deviceObwiPassword = currentMapping.getConfig().getDevice().getObwiPassword();
		String sourceSnmpv3UserName = currentMapping.getConfig().getDevice().getSnmpv3UserName();
		String snmpv3AuthPassword = currentMapping.getConfig().getDevice().getSnmpv3AuthPassword();
		String snmpv3AuthProtocol = currentMapping.getConfig().getDevice().getSnmpv3AuthProtocol();
		String snmpv3PrivPassword = currentMapping.getConfig().getDevice().getSnmpv3PrivPassword();
		String snmpv3PrivProtocol = currentMapping.getConfig().getDevice().getSnmpv3PrivProtocol();
		String snmpv3SecurityLevel = currentMapping.getConfig().getDevice().getSnmpv3SecurityLevel();
		String snmpv3Protocol = currentMapping.getConfig().getDevice().getSnmpProtocol();
		int alvibexTypeCode = currentMapping.getConfig().getDevice().getAlvibexType();
		String alvibexType = null;
		if (MassFMUpgradeEnums.AlvibexType.MPX.type.intValue() == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPX.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPHNB.type.intValue() == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPHNB.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPHNC.type.intValue() == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPHNC.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NB.type.intValue() == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NB.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NC.type.intValue() == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NC.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NR.type.intValue() == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NR.name;
		} else if (MassFMUpgradeEnums.AlvibexType.MPH2NM.type.intValue() == alvibexTypeCode) {
			alvibexType = MassFMUpgradeEnums.AlvibexType.MPH2NM.name;
		}
		String deviceName = currentMapping.getConfig().getDevice().getName();
		int itemNumber = 4;
		UnitMassFM sourceDevice = new UnitMassFM(deviceId, deviceIp, serialNumber, writeCommunity, readCommunity,
				deviceObwiUsername, deviceObwiPassword, null, itemNumber, alvibexType, null, deviceName,
				sourceSnmpv3UserName, snmpv3AuthPassword, snmpv3PrivPassword, snmpv3AuthProtocol, snmpv3PrivProtocol,
				snmpv3SecurityLevel, snmpv3Protocol);

		return sourceDevice;
	}

	/**
	 * Saves a new config task, then one link row per mapping, then queues the same run job as
	 * updateConfigUpgradeTask. The task is flushed before the rows are built because each row
	 * copies task.getId().
	 */
	@Override
	@Named("tranctional")
	public void addConfigUpgradeTask(Task task, List<Integer> mappingIds, TaskMainWindow tmw) {

		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();

		for (Integer mappingId : mappingIds) {
			ConfigurationTasks conTasks = createConTasks(task, mappingId);
			conTaskDao.saveOrUpdate(conTasks);
		}
		conTaskDao.flush();
		conTaskDao.clear();

		final List<Runnable> jobs = new ArrayList<Runnable>();
		// queue the job that runs the task
		jobs.add(new Runnable() {
			public void run() {

				TaskService taskService = BeanFactory.getBean(TaskService.class);
				DeviceService deviceService = BeanFactory.getBean(DeviceService.class);

				taskService.runConfigTask(mappingIds, task, tmw);
				tmw.initializeTable();

				// while tasks are completed, the selected devices' status is
				// set to "Not Start"
				List<Integer> selectedDeviceIds = findSelectedCfgDevicesID(task.getId());
				if (selectedDeviceIds != null) {
					deviceService.setStatus(selectedDeviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
					tmw.getMainScreen().getDeviceMainWindow().initializeTable();
				}
			}
		});
		try {
			ThreadUtil.addJobForConfig(jobs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null or empty input does nothing. The config and firmware link rows for all the ids are
	 * deleted before the tasks they point at, and each task is then loaded and deleted one at a
	 * time.
	 */
	@Override
	@Named("tranctional")
	public void deleteTask(List<Integer> taskIds) {
		if (taskIds == null || taskIds.size() == 0) {
			return;
		}
		conTaskDao.deleteConTaskByTaskId(taskIds);
		firmwareTaskDao.deleteFirTaskByTaskId(taskIds);
		for (Integer taskId : taskIds) {
			Task task = taskDao.load(Task.class, taskId);
			taskDao.delete(task);
		}
	}

	/**
	 * Saves the task and one FirmwareTasks row per device, all pointing at the firmware found by
	 * name, then queues a job that runs the upgrade and afterwards sets those devices back to
	 * NotStart. firmwareId is resolved once here and captured by the job.
	 */
	@Override
	@Named("tranctional")
	public void addFirmwareTask(final Task task, String firmwareName, final List<Integer> allSelectedDeviceIdsForRun,
			final TaskMainWindow tmw) {

		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();

		final int firmwareId = findFirmwareIdByFirmwareName(firmwareName);
		for (Integer deviceId : allSelectedDeviceIdsForRun) {
			FirmwareTasks firmwareTasks = createFirmwareTasks(task, firmwareId, deviceId);
			firmwareTaskDao.save(firmwareTasks);
		}

		final List<Runnable> jobs = new ArrayList<Runnable>();
		jobs.add(new Runnable() {
			public void run() {
				TaskService taskService = BeanFactory.getBean(TaskService.class);
				DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
				// run the tasks, below code will be blocked till all tasks run
				// finish.
				taskService.runFirmwareTask(task, firmwareId, allSelectedDeviceIdsForRun, tmw);
				tmw.initializeTable();

				// while tasks are completed, the selected devices' status is
				// set to "Not Start"
				List<Integer> selectedDeviceIds = findSelectedFirDevicesID(task.getId());
				if (selectedDeviceIds != null) {
					deviceService.setStatus(selectedDeviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
					tmw.getMainScreen().getDeviceMainWindow().initializeTable();
				}
			}
		});

		try {
			ThreadUtil.addJobForFirmware(jobs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Firmware counterpart of updateConfigUpgradeTask. It renames the task, marks it Running,
	 * deletes its results and the firmware-task rows named by firmwareTaskIds, rebuilds one row
	 * per device, flushes and queues the run.
	 */
	@Override
	@Named("tranctional")
	public void updateFirmwareTask(final List<Integer> addedDeviceIdsForRun, String taskName, int taskId,
			List<Integer> firmwareTaskIds, String firmwareName, final TaskMainWindow tmw) {
		Task task = taskDao.findTaskByTaskId(taskId);
		task.setName(taskName);
		task.setRuntime(new Date());
		task.setStatus(MassFMUpgradeEnums.TaskStatus.Running.type);

		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();

		resultDao.deleteResultByTaskId(taskId);
		firmwareTaskDao.deleteFirTaskByTaskId(firmwareTaskIds);

		final int firmwareId = findFirmwareIdByFirmwareName(firmwareName);
		for (Integer deviceId : addedDeviceIdsForRun) {
			FirmwareTasks firTasks = createFirmwareTasks(task, firmwareId, deviceId);
			firmwareTaskDao.save(firTasks);
		}
		firmwareTaskDao.flush();

		final List<Runnable> jobs = new ArrayList<Runnable>();
		jobs.add(new Runnable() {
			public void run() {
				TaskService taskService = BeanFactory.getBean(TaskService.class);
				DeviceService deviceService = BeanFactory.getBean(DeviceService.class);

				// run the tasks, below code will be blocked till all tasks run
				// finish.
				taskService.runFirmwareTask(task, firmwareId, addedDeviceIdsForRun, tmw);
				tmw.initializeTable();

				// while tasks are completed, the selected devices' status is
				// set to "Not Start"
				List<Integer> selectedDeviceIds = findSelectedFirDevicesID(task.getId());
				if (selectedDeviceIds != null) {
					deviceService.setStatus(selectedDeviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
					tmw.getMainScreen().getDeviceMainWindow().initializeTable();
				}
			}
		});
		try {
			ThreadUtil.addJobForFirmware(jobs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs one upgrade per device against the single firmware file found under the firmware folder
	 * of the root path. All workers share one result queue sized to the device count. The task
	 * status is written only after progress reaches 100 and one result per device has been
	 * collected or the wait has timed out.
	 */
	@Override
	@Named("tranctional")
	public void runFirmwareTask(final Task task, int firmwareId, final List<Integer> allSelectedDeviceIdsForRun,
			final TaskMainWindow tmw) {

		logger.info("TaskId=" + task.getId() + " TaskName=" + task.getName() + " has begun");

		boolean taskResult = true;
		final Firmware firmware = firmwareDao.load(Firmware.class, firmwareId);
		File firFile = new File(MFWUtil.getCurrentRootPath() + "firmware/" + firmware.getFilepath());

		BlockingQueue<Result> results = new ArrayBlockingQueue<Result>(allSelectedDeviceIdsForRun.size());
		final ArrayList<Device> deviceList = new ArrayList<Device>();

		for (Integer deviceId : allSelectedDeviceIdsForRun) {
			Device target = deviceDao.load(Device.class, deviceId);
			deviceList.add(target);
			Integer threadCnt = 0;
			List currentDeviceProgress = new ArrayList();
			currentDeviceProgress.add(threadCnt);
			currentDeviceProgress.add(task.getId());
			// UpgradeFactory.create picks the worker for this firmware file and device. Only a
			// non-null worker gets a progress entry and is submitted, while every loaded device is
			// still added to deviceList.
			IUpgradeFirmware r = UpgradeFactory.create(firFile, target, results);
			if (null != r) {
				getProgressMap().put(target.getSerialNumber(), currentDeviceProgress);
				firmwareUpThreadPool.submit(r);
			}
		}
		updateTaskProgress(task, tmw);
		boolean rslt = checkFirmwareUpgradeResult(task, results, deviceList);

		if (!rslt) {
			taskResult = false;
		}

		logger.info("TaskId=" + task.getId() + " TaskName=" + task.getName() + " has completed\n");

		// update Task status according to the result of individual task
		updateFirmwareTaskStatus(task, allSelectedDeviceIdsForRun, firmware, taskResult);
	}

	/**
	 * Progress is set to 100 and the status follows the aggregated result; only task and result
	 * are read.
	 */
	private void updateFirmwareTaskStatus(Task task, List<Integer> allSelectedDeviceIdsForRun, Firmware firmware,
			boolean result) {
		task.setProgress(100);
		if (!result) {
			task.setStatus(MassFMUpgradeEnums.TaskStatus.Failed.type);
		} else {
			task.setStatus(MassFMUpgradeEnums.TaskStatus.Complete.type);
		}
		taskDao.updateTask(task);
	}

	/**
	 * Every 3 seconds this sums index 0 of each progress entry whose index 1 equals the task id,
	 * and divides by the number of such entries. The average is rounded up, stored on the task and
	 * pushed to the window. For example, entries 50 and 75 give 62.5, which becomes 63. When no
	 * entry belongs to the task, progress is 100 at once. The loop ends only when progress reaches
	 * at least 100, and an interrupt during the sleep is swallowed before the loop goes on.
	 */
	private void updateTaskProgress(Task task, TaskMainWindow tmw) {
		boolean updateProcess = true;
		Float currentProcess = 0F;
		Integer size = 0;
		while (updateProcess) {
			try {
				Integer count = 0;
				size = 0;
				// average the progress of all devices belonging to this task
				for (Map.Entry<String, List> entry : getProgressMap().entrySet()) {
					if (((Integer) entry.getValue().get(1)).intValue() == task.getId()) {
						count += (Integer) entry.getValue().get(0);
						size++;
					}
				}
				if (size == 0) {
					currentProcess = 100F;
				} else {
					currentProcess = Float.valueOf(count) / Float.valueOf(size);
				}
				task.setProgress((int) Math.ceil(currentProcess));
				tmw.updateStatus(task);
				if (task.getProgress() >= 100) {
					updateProcess = false;
					return;
				} else {
					Thread.sleep(3000L);
				}
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * Updates the firmware version of the given devices
	 * @param deviceIds
	 * @param firmware
	 */
	private void updateFirmwareVersion(List<Integer> deviceIds, Firmware firmware) {
		List<Device> devices = deviceDao.findDeviceByDeviceIds(deviceIds);
		for (Device device : devices) {
			device.setFirmwareVersion(firmware.getVersion());
			deviceDao.update(device);
		}
	}

	/**
	 * Builds one unsaved row linking the task, the firmware and a single device.
	 */
	private FirmwareTasks createFirmwareTasks(Task task, int firmwareId, Integer deviceId) {
		FirmwareTasks firmwareTasks = new FirmwareTasks();
		firmwareTasks.setTaskId(task.getId());
		firmwareTasks.setFirmwareId(firmwareId);
		firmwareTasks.setDeviceId(deviceId);
		return firmwareTasks;
	}

	@Override
	@Named("tranctional")
	public Vector findAllMapping(Integer taskId) {
		List<Mapping> mappings = mappingDao.findCompleteMappings();
		List<Integer> ids = mappingDao.findMappingsByTaskId(taskId);
		return convertMappingDetail(mappings, ids);
	}

	/**
	 * Each row is [name, id, checked]. ids must not be null, because contains is called on it for
	 * every mapping. For example, mappings 4 and 7 with ids [7] give [name4, 4, false] and [name7,
	 * 7, true].
	 */
	private Vector<Vector> convertMappingDetail(List<Mapping> mappings, List<Integer> ids) {
		Vector<Vector> res = new Vector<Vector>();
		if (mappings == null || mappings.size() == 0) {
			return res;
		}
		for (Mapping mapping : mappings) {
			Vector<Object> v = new Vector<Object>();
			v.add(mapping.getName());
			v.add(mapping.getId());
			if (ids.contains(mapping.getId())) {
				v.add(true);
			} else {
				v.add(false);
			}
			res.add(v);
		}
		return res;
	}

	@Override
	@Named("tranctional")
	public List<String> findAllTasksName() {
		return taskDao.findAllTasksName();
	}

	@Override
	@Named("tranctional")
	public List<Integer> findInprogressTasks(List<Integer> taskIds) {
		return taskDao.findRunningTaskIdByTaskIds(taskIds);
	}

	@Override
	@Named("tranctional")
	public Vector<String> findAllFirmwareName() {
		// Copies the DAO list into a Vector, the form the UI callers take; a null list from the
		// DAO would fail at addAll.
		List<String> names = firmwareDao.findAllFirmwareName();
		Vector<String> data = new Vector<String>();
		data.addAll(names);
		return data;
	}

	@Override
	@Named("tranctional")
	public Vector findAllDeviceByType(String firmwareName) {
		Vector res = null;
		int rpcType = firmwareDao.findFirmwareByFirmwareName(firmwareName).getRpctype();
		List<Device> devices = null;
		if (rpcType == MassFMUpgradeEnums.RpcType.Rpc1k.type) {
			devices = deviceDao.findAllRPC1Ks();
		} else if (rpcType == MassFMUpgradeEnums.RpcType.Rpc2k.type) {
			devices = deviceDao.findAllRPC2Ks();
		} else if (rpcType == MassFMUpgradeEnums.RpcType.DeviceOnly.type) {
			devices = deviceDao.findAllRPC2Ks();
		} else if (rpcType == MassFMUpgradeEnums.RpcType.Rpc1kOnly.type) {
			devices = deviceDao.findAllRPC1Ks();
		} else if (rpcType == MassFMUpgradeEnums.RpcType.Rpc2kOnly.type) {
			devices = deviceDao.findAllRPC2Ks();
		}
		res = convertDeviceDetail(devices);
		return res;
	}

	/**
	 * Each row holds a label in the form name (ip, mac) followed by the device id.
	 */
	private Vector<Vector> convertDeviceDetail(List<Device> devices) {
		Vector<Vector> res = new Vector<Vector>();
		if (devices == null || devices.size() == 0) {
			return res;
		}
		for (Device device : devices) {
			Vector<Object> v = new Vector<Object>();
			v.add(device.getName() + " (" + device.getIp() + ", " + device.getMacId() + ")");
			v.add(device.getId());
			res.add(v);
		}
		return res;
	}

	@Override
	public int findFirmwareIdByFirmwareName(String firmwareName) {
		return firmwareDao.findFirmwareByFirmwareName(firmwareName).getId();
	}

	@Override
	public Firmware findFirmwareByFirmwareName(String firmwareName) {
		return firmwareDao.findFirmwareByFirmwareName(firmwareName);
	}

	@Override
	@Named("tranctional")
	public String findSelectedFirmwareName(String taskName) {
		return firmwareDao.findFirmwareByTaskName(taskName);
	}

	@Override
	@Named("tranctional")
	public Vector findSelectedDevices(String taskName) {
		Vector res = null;
		Integer taskId = taskDao.findTaskIdByTaskName(taskName);
		List<Integer> deviceIds = deviceDao.findDeviceIdsByTaskId(taskId);
		if (deviceIds.size() < 1) {
			res = null;
		} else {
			List<Device> devices = deviceDao.findDeviceByDeviceIds(deviceIds);
			res = convertDeviceDetail(devices);
		}
		return res;
	}

	// find all device id related with a task
	@Override
	@Named("tranctional")
	public List<Integer> findSelectedDevicesID(int taskId) {

		List<Integer> ids = deviceDao.findDeviceIdsByTaskId(taskId);
		List<Integer> mappingIds = mappingDao.findMappingsByTaskId(taskId);
		if (mappingIds != null) {
			for (Integer id : mappingIds) {
				Mapping mapping = mappingDao.findMappingByMappingId(id);
				if (mapping != null) {
					Set<MappingTargetDevices> targetDevices = mapping.getTargetDevices();
					if (targetDevices != null && targetDevices.size() != 0) {
						for (MappingTargetDevices targetDevice : targetDevices) {
							ids.add(targetDevice.getDevice().getId());
						}
					}
				}
			}
		}
		if (ids == null || ids.size() < 1) {
			return null;
		} else {
			return ids;
		}
	}

	@Override
	@Named("tranctional")
	public List<Integer> findSelectedFirDevicesID(int taskId) {
		List<Integer> ids = deviceDao.findDeviceIdsByTaskId(taskId);
		if (ids.size() < 1) {
			return null;
		}
		return ids;
	}

	@Override
	@Named("tranctional")
	public List<Integer> findSelectedCfgDevicesID(int taskId) {
		List<Integer> ids = new ArrayList<Integer>();
		List<Integer> mappingIds = mappingDao.findMappingsByTaskId(taskId);
		for (Integer mappingId : mappingIds) {
			Mapping mapping = mappingDao.findMappingByMappingId(mappingId);
			Set<MappingTargetDevices> targetSet = mapping.getTargetDevices();
			for (MappingTargetDevices target : targetSet) {
				ids.add(target.getDevice().getId());
			}
		}
		if (ids.size() < 1) {
			return null;
		}
		return ids;
	}

	@Override
	public Vector<Vector> findResultsByTaskId(int taskId) {
		List<Result> results = resultDao.findResultsByTaskId(taskId);
		Vector<Vector> res = new Vector<Vector>();
		for (Result result : results) {
			Vector<Object> v = new Vector<Object>();
			v.add(result.getDevice().getName() + " (" + result.getDevice().getIp() + ", "
					+ result.getDevice().getMacId() + ")");
			if (null == result.getResultDetail()) {
				result.setResultDetail("");
			}
			if (result.getStatus() == MassFMUpgradeEnums.Result.Success.type) {
				v.add(MassFMUpgradeEnums.Result.Success.name);
			} else if (result.getStatus() == MassFMUpgradeEnums.Result.NotStart.type) {
				v.add(MassFMUpgradeEnums.Result.NotStart.name);
			} else {
				v.add(MassFMUpgradeEnums.Result.Failed.name);
			}
			v.add(dateformat.format(result.getEffectivetime()));
			v.add(result.getResultDetail());
			res.add(v);
		}
		return res;
	}

	@Override
	public boolean isCompleteTasks(List<Integer> taskIds) {
		boolean isComplete = false;

		List<ConfigurationTasks> configTasks = conTaskDao.findConfigTaskByTaskIds(taskIds);
		if (configTasks != null) {
			if (configTasks.size() == 0) {
				isComplete = false;
				return isComplete;
			}
			for (ConfigurationTasks configurationTasks : configTasks) {
				Mapping mapping = mappingDao.load(Mapping.class, configurationTasks.getMappingId());
				if (mapping.getConfig() == null || mapping.getTargetDevices() == null
					|| mapping.getTargetDevices().size() == 0) {
					isComplete = false;
					return isComplete;
				}
			}
			isComplete = true;
		}

		List<FirmwareTasks> firTasks = firmwareTaskDao.findFirmwareTaskByTaskIds(taskIds);
		if (firTasks != null) {
			if (firTasks.size() == 0) {
				isComplete = false;
				return isComplete;
			}
			for (FirmwareTasks firmwareTasks : firTasks) {
				if (firmwareTasks.getDeviceId() == null || firmwareTasks.getFirmwareId() == null) {
					isComplete = false;
					return isComplete;
				}
			}
			isComplete = true;
		}
		return isComplete;
	}

	/**
	 * Clears old results for all the given tasks and starts a fresh progress map, so averages
	 * begin from new entries. Each task is then reset to Running with progress 0 and the current
	 * time, flushed, and queued as a config job if it has config rows or otherwise as a firmware
	 * job.
	 */
	@Override
	public void runTasks(List<Integer> taskIds, final TaskMainWindow tmw) {
		if (taskIds != null && taskIds.size() != 0) {
			resultDao.deleteResultByTaskIds(taskIds);
		}
		setProgressMap(new ConcurrentHashMap<String, List>(8, 0.9f, 1));
		for (Integer taskId : taskIds) {
			final List<Runnable> jobs = new ArrayList<Runnable>();
			final Task task = taskDao.load(Task.class, taskId);

			task.setStatus(MassFMUpgradeEnums.TaskStatus.Running.type);
			if (null != task.getProgress() && task.getProgress() != 0) {
				task.setProgress(0);
			}
			task.setRuntime(new Date());
			taskDao.update(task);
			taskDao.flush();

			// run config tasks
			List<ConfigurationTasks> conTasks = conTaskDao.findConfigTaskByTaskId(taskId);
			if (conTasks != null && conTasks.size() != 0) {
				final List<Integer> mappingIds = new ArrayList<Integer>();
				for (ConfigurationTasks conTask : conTasks) {
					mappingIds.add(conTask.getMappingId());
				}
				jobs.add(new Runnable() {
					public void run() {

						TaskService taskService = BeanFactory.getBean(TaskService.class);
						DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
						// run the tasks, below code will be blocked till all
						// tasks run
						// finish.
						taskService.runConfigTask(mappingIds, task, tmw);
						tmw.initializeTable();

						// while tasks are completed, the selected devices'
						// status is
						// set to "Not Start"
						List<Integer> selectedDeviceIds = findSelectedCfgDevicesID(task.getId());
						if (selectedDeviceIds != null) {
							deviceService.setStatus(selectedDeviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
							tmw.getMainScreen().getDeviceMainWindow().initializeTable();
						}
					}
				});
				try {
					ThreadUtil.addJobForConfig(jobs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The firmware path pauses the calling thread for 5 seconds before queuing each
				// firmware task. The job uses the firmware id of the first row for every device,
				// so the task needs at least one row and all its rows are taken to share one
				// firmware.
				final List<FirmwareTasks> firTasks = firmwareTaskDao.findFirmwareTaskByTaskId(taskId);

				final List<Integer> deviceIds = new ArrayList<Integer>();
				for (FirmwareTasks firmwareTaskDto : firTasks) {
					deviceIds.add(firmwareTaskDto.getDeviceId());
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				jobs.add(new Runnable() {
					public void run() {
						TaskService taskService = BeanFactory.getBean(TaskService.class);
						DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
						// run the tasks, below code will be blocked till all
						// tasks run finish.
						taskService.runFirmwareTask(task, firTasks.get(0).getFirmwareId(), deviceIds, tmw);
						tmw.initializeTable();

						// while tasks are completed, the selected devices'
						// status is set to "Not Start"
						List<Integer> selectedDeviceIds = findSelectedFirDevicesID(task.getId());
						if (selectedDeviceIds != null) {
							deviceService.setStatus(selectedDeviceIds, MassFMUpgradeEnums.DeviceStatus.NotStart.type);
							tmw.getMainScreen().getDeviceMainWindow().initializeTable();
						}
					}
				});
				try {
					ThreadUtil.addJobForFirmware(jobs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	@Named("tranctional")
	public void updateTaskStatusByRestart() {
		// Moves every task the DAO reports as running back to NotStart, one update per task.
		List<Task> tasks = taskDao.findAllRunningTasks();
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			task.setStatus(MassFMUpgradeEnums.TaskStatus.NotStart.type);
			taskDao.updateTask(task);
		}
	}

	@Override
	public List<Task> findAllTask() {
		taskDao.clear();
		List<Task> list = taskDao.findAllTasks();
		if (list == null || list.size() == 0) {
			return new ArrayList<Task>();
		} else {
			return list;
		}
	}

	@Override
	public void saveConfigUpgradeTask(Task task, List<Integer> mappingIds) {
		
		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();
		for (Integer mappingId : mappingIds) {
			// Existing rows are looked up by task and mapping, so only a mapping already used by
			// this task gets no new row here.
			if (!hasConTask(task, mappingId)) {
				ConfigurationTasks conTasks = createConTasks(task, mappingId);
				if (conTasks != null) {
					conTaskDao.saveOrUpdate(conTasks);
				}
			}
		}
		conTaskDao.flush();
		conTaskDao.clear();
		for (Integer mappingId : mappingIds) {
			Mapping mapping = mappingDao.findMappingByMappingId(mappingId);
			List<MappingTargetDevices> spreadTargets=targetDevicesDao.findTargetDevicesByMapping(mapping);
			if(spreadTargets==null||spreadTargets.size()==0){
				continue;
			}
			for(MappingTargetDevices targetDevices:spreadTargets){
				Device device=targetDevices.getDevice();
				Result result = new Result();
				result.setDevice(device);
				result.setDeviceId(device.getId());
				result.setEffectivetime(new Date());
				result.setStatus(MassFMUpgradeEnums.Result.NotStart.type);
				result.setTask(task);
				saveConfigSetResult(result);
			}
		}
	}

	@Override
	public void editConfigUpgradeTask(int taskId, List<Integer> conTaskIds, String taskName, List<Integer> mappingIds) {
		Task task = taskDao.findTaskByTaskId(taskId);
		task.setName(taskName);
		task.setRuntime(new Date());
		task.setStatus(MassFMUpgradeEnums.TaskStatus.NotStart.type);
		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();
		
		resultDao.deleteResultByTaskId(taskId);
		conTaskDao.deleteConTaskByTaskId(conTaskIds);

		for (Integer mappingId : mappingIds) {
			ConfigurationTasks conTasks = createConTasks(task, mappingId);
			conTaskDao.saveOrUpdate(conTasks);
		}
		conTaskDao.flush();
		conTaskDao.clear();
		for (Integer mappingId : mappingIds) {
			Mapping mapping = mappingDao.findMappingByMappingId(mappingId);
			Set<MappingTargetDevices> spreadTargets=mapping.getTargetDevices();
			for(MappingTargetDevices targetDevices:spreadTargets){
				Device device=targetDevices.getDevice();
				Result result = new Result();
				result.setDevice(device);
				result.setDeviceId(device.getId());
				result.setEffectivetime(new Date());
				result.setStatus(MassFMUpgradeEnums.Result.NotStart.type);
				result.setTask(task);
				saveConfigSetResult(result);
			}
		}
	}

	@Override
	public void saveFirmwareTask(Task task, String firmwareName, List<Integer> deviceIds) {
		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();

		int firmwareId = findFirmwareIdByFirmwareName(firmwareName);
		for (Integer deviceId : deviceIds) {
			FirmwareTasks firmwareTasks = createFirmwareTasks(task, firmwareId, deviceId);
			firmwareTaskDao.save(firmwareTasks);
			
			Device device = deviceDao.load(Device.class, deviceId);
			Result result = new Result();
			result.setDevice(device);
			result.setEffectivetime(new Date());
			result.setStatus(MassFMUpgradeEnums.Result.NotStart.type);
			result.setTask(task);
			saveConfigSetResult(result);
		}
	}

	@Override
	public void editFirmwareTask(List<Integer> deviceIds, String taskName, int taskId, List<Integer> firmwareTaskIds,
			String firmwareName) {
		Task task = taskDao.findTaskByTaskId(taskId);
		task.setName(taskName);
		task.setRuntime(new Date());
		task.setStatus(MassFMUpgradeEnums.TaskStatus.NotStart.type);

		taskDao.saveOrUpdate(task);
		taskDao.flush();
		taskDao.clear();

		resultDao.deleteResultByTaskId(taskId);
		firmwareTaskDao.deleteFirTaskByTaskId(firmwareTaskIds);

		int firmwareId = findFirmwareIdByFirmwareName(firmwareName);
		for (Integer deviceId : deviceIds) {
			FirmwareTasks firTasks = createFirmwareTasks(task, firmwareId, deviceId);
			// New rows (the old ones were deleted just above)
			firmwareTaskDao.save(firTasks);
			firmwareTaskDao.flush();
			firmwareTaskDao.clear();
		}
	}

	@Override
	public int findRunningTaskNum() {
		int total = 0;
		List<Task> runningTasks = taskDao.findAllRunningTasks();
		if (runningTasks != null && runningTasks.size() > 0) {
			total = runningTasks.size();
		}
		return total;
	}

	@Override
	public int findRunning1kTaskNum(List<Task> runningTasks) {
		int total = 0;

		if (runningTasks != null && runningTasks.size() > 0) {
			for (Task task : runningTasks) {
				if (MassFMUpgradeEnums.TaskType.Config.type == task.getType()) {
					List<ConfigurationTasks> configTasks = conTaskDao.findConfigTaskByTaskId(task.getId());
					if (configTasks == null || configTasks.size() <= 0) {
						continue;
					}
					mappings: for (ConfigurationTasks configTask : configTasks) {
						int mappingId = configTask.getMappingId();
						Mapping mapping = mappingDao.findMappingByMappingId(mappingId);
						
						if(mapping==null||mapping.getConfig()==null){
							continue;
						}
						

							Device sourceDevice= mapping.getConfig().getDevice();
							if (MassFMUpgradeEnums.RpcType.Rpc1k.type == sourceDevice.getRpctype()
								|| MassFMUpgradeEnums.RpcType.Rpc1kOnly.type == sourceDevice.getRpctype()) {
							total++;
							// Once the source device matches, the task is counted and its
							// other mappings and targets are not checked.
							break;
						}

						List<MappingTargetDevices> targetDevices = targetDevicesDao.findTargetDevicesByMapping(mapping);
						if(targetDevices==null||targetDevices.size()<=0){
							continue;
						}
						
						for(MappingTargetDevices spreadTarget:targetDevices){
							Device targetDevice=spreadTarget.getDevice();
							if (MassFMUpgradeEnums.RpcType.Rpc1k.type == targetDevice.getRpctype()
									|| MassFMUpgradeEnums.RpcType.Rpc1kOnly.type == targetDevice.getRpctype()) {
								total++;
								// The labelled break leaves the mapping loop, so a task with
								// several matching targets or mappings still adds only 1.
								break mappings;
							}
						}
					}
				} else if (MassFMUpgradeEnums.TaskType.Firmware.type == task.getType()) {
					List<FirmwareTasks> fwTasks = firmwareTaskDao.findFirmwareTaskByTaskId(task.getId());
					if (fwTasks == null || fwTasks.size() <= 0) {
						continue;
					}

					for (FirmwareTasks firTask : fwTasks) {
						int fwId = firTask.getFirmwareId();
						Firmware firmware = firmwareDao.load(Firmware.class, fwId);
						if (MassFMUpgradeEnums.RpcType.Rpc1k.type == firmware.getRpctype()
								|| MassFMUpgradeEnums.RpcType.Rpc1kOnly.type == firmware.getRpctype()) {
							total++;
							break;
						}
					}
				}
			}
		}

		return total;
	}

	@Override
	public List<Task> findAllRunningTasks() {
		List<Task> runningTasks = taskDao.findAllRunningTasks();
		if (runningTasks.isEmpty()) {
			runningTasks = new ArrayList<Task>();
		}
		return runningTasks;
	}

	@Override
	public void updateTask(Task task) {
		taskDao.updateTask(task);
	}

	@Override
	public List<Integer> findTaskIdByFirIds(List<Integer> firmwareIds) {
		return taskDao.findTaskIdByFirIds(firmwareIds);
	}

	@Override
	public List<Integer> findTaskIdByMappingIds(List<Integer> mappingIds) {
		return taskDao.findTaskIdByMappingIds(mappingIds);
	}

	@Override
	public List<Integer> findFirmwareTaskIdByDeviceIds(List<Integer> deleteDeviceIds) {
		return taskDao.findFirmwareTaskIdByDeviceIds(deleteDeviceIds);
	}

	@Override
	public void refreshTasks(List<Integer> ids) {
		List<Integer> tasks=taskDao.findTaskIdByMappingIds(ids);
		if(tasks==null||tasks.size()==0){
			return;
		}
		for(Integer taskId: tasks){
			Task task =  taskDao.findTaskByTaskId(taskId);
			if(task == null){continue;}
			saveConfigUpgradeTask(task,ids);
		}
	}
}
