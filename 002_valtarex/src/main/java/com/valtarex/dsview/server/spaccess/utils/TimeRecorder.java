/*
 * Prints elapsed wall-clock milliseconds to standard output, either since the previous checkpoint
 * (mark) or since creation (markTotal); both calls move the checkpoint to now.
 */
package com.valtarex.dsview.server.spaccess.utils;

public class TimeRecorder {
	private final long begin;
	private long position;
	private String recorderName = "";
	private boolean showZero = true;

	
	private TimeRecorder(String name) {
		recorderName = name;
		begin=System.currentTimeMillis();
		position = begin;
		System.out.println(recorderName + " begin.. ");
	}

	
	public static synchronized TimeRecorder getRecorder(String name) {
		return new TimeRecorder(name);
	}


	/**
	 * Example: created at t=1000, mark at 1040 prints 40ms, and markTotal at 1100 prints 100ms
	 * (total). showZero is never changed, so 0ms steps still print.
	 */
	public void mark(String lable) {
		long cur = System.currentTimeMillis();
		long past = cur - position;
		if (past > 0 || showZero)
			System.out.println(recorderName + " ## " + lable + " : "
					+ (past) + "ms");
		position = cur;
	}
	
	public void markTotal(String lable){
		long cur = System.currentTimeMillis();
		long past =cur-begin;
		System.out.println(recorderName + " ## " + lable + " : "
				+ (past) + "ms (total)");
		position = cur;
	}
	
	public void setPositionHere(){
		position = System.currentTimeMillis();
	}
}
