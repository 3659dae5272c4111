/*
 * Minimal console logger: each instance carries a name and a threshold, and prints a message only
 * when its numeric level is at least that threshold, prefixed like "#INFO#SessionExpiredTask : ".
 */
package com.valtarex.dsview.server.spaccess.utils;

public class Logger {
	public final static int TRACE = 1;
	public final static int DEBUG = 3;
	public final static int INFO = 5;
	public final static int ERROR = 9;
	public final static int OFF = 10;
	private String cName = null;
	/**
	 * With the default DEBUG (3), TRACE (1) output is dropped while DEBUG, INFO and ERROR print;
	 * setLevel(OFF) silences every level below 10.
	 */
	private int _level = DEBUG;
	public void setLevel(int level){
		_level=level;
	}
	public Logger(String cName) {
		this.cName=cName;
	}

	public static Logger getLogger(Class<?> c) {
		return new Logger(c.getSimpleName());
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	private String pre(int level) {
		return "#"+levelString(level)+"#"+cName + " : ";
	}

	private String levelString(int level) {
		switch (level) {
		case 1:
			return "TRACE";

		case 3:
			return "DEBUG";

		case 5:
			return "INFO";

		case 9:
			return "ERROR";

		case 10:
			return "OFF";
		}
		// Any number other than the five constants is labelled "null".
		return "null";
	}
	public void println(int level, String msg) {
		if(levelEnough(level))
		System.out.println(pre(level) + msg);
	}

	public void println(int level, Throwable e) {
		if(levelEnough(level))
		{
		// The prefix goes to standard output without a newline, while printStackTrace writes to
		// standard error, so the two can appear apart.
		System.out.print(pre(level));
		e.printStackTrace();
		}
	}
	
	public void println(int level, String msg, Throwable e) {
		if(levelEnough(level))
		{
		System.out.print(pre(level)+msg);
		e.printStackTrace();
		}
	}

	private boolean levelEnough(int level){
		if(level>=_level)
			return true;
		return false;
	}
	public void trace(String msg){
		println(TRACE,msg);
	}

	public void info(String msg){
		println(INFO,msg);
	}

	public void debug(String msg){
		println(DEBUG,msg);
	}

	public void error(String msg){
		println(ERROR,msg);
	}

	public void error(Throwable e){
		println(ERROR,e);
	}
	
	public void trace(Throwable e){
		println(TRACE,e);
	}
	
	public void info(Throwable e){
		println(INFO,e);
	}
	
	public void debug(Throwable e){
		println(DEBUG,e);
	}
	
	public void debug(String msg,Throwable e){
		println(ERROR,e);
	}
	
	public void info(String msg,Throwable e){
		println(ERROR,e);
	}
	
	public void error(String msg,Throwable e){
		println(ERROR,e);
	}
}
