/*
 * Keeps track of which devices are busy, by serial number, in one process-wide list reached
 * through the single shared instance. isDeviceOccupied both tests and claims: it returns false and
 * records the serial when the device is free. Each false result must therefore be paired with a
 * later freeDevice call, or the device stays marked as occupied. The UnitMassFM and String
 * overloads share the same list and lock.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.task;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RunningDevicesManager {
	
	private static CopyOnWriteArrayList<String> serialNumlist = new CopyOnWriteArrayList<String>();
	private static RunningDevicesManager runningDevicesManager = new RunningDevicesManager();
	/**
	 * Makes the contains-then-add step atomic. Without it, two threads could both see a serial as
	 * free and both claim it.
	 */
	private final Lock lock = new ReentrantLock();

	private static CopyOnWriteArrayList<String> getSerialNumlist() {
		return serialNumlist;
	}

	public static RunningDevicesManager getInstance() {
		return runningDevicesManager;
	}

	

	public boolean isDeviceOccupied(UnitMassFM fm) {
		lock.lock();
		try{
			if (serialNumlist.contains(fm.getSerialNumber()) == true) {
				return true;
			} else {
				serialNumlist.add(fm.getSerialNumber());
				return false;
			}
		}finally{
			lock.unlock();
		}

	}

	public void freeDevice(UnitMassFM fm) {
		lock.lock();
		try{
			if (serialNumlist.contains(fm.getSerialNumber()) == true) {
				serialNumlist.remove(fm.getSerialNumber());
			} 
		}finally{
			lock.unlock();
		}

	}
	
	public boolean isDeviceOccupied(String serialNumber){
		lock.lock();
		try{
			if(serialNumlist.contains(serialNumber) == true){
				return true;
			}else{
				serialNumlist.add(serialNumber);
				return false;
			}
		}finally{
			lock.unlock();
		}

	}
	
	public void freeDevice(String serialNumber){
		lock.lock();
		try{
			if(serialNumlist.contains(serialNumber) == true){
				serialNumlist.remove(serialNumber);
			}
		}finally{
			lock.unlock();
		}
		
	}

}
