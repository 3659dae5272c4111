/*
 * Each enum pairs its constants with an integer code and a display string, and its static toEnum
 * turns a stored code back into the constant by a linear search over values(). toEnum returns null
 * for any code the enum does not list. AlvibexType adds two helpers: parseFromMibValue maps a text
 * value to a model constant by its prefix, and matchWith sorts the constants into three families
 * so that two models count as matching only within one family. The enums share no state, and the
 * outer final class holds nothing but these nested enums.
 */
package com.alvibex.massFWUpgrade.util;

public final class MassFMUpgradeEnums {

	public enum TabType{
		Device(0,"Device"),
		Mapping(1,"Mapping"),
		Firmware(2,"Firmware"),
		Task(3,"Task");
		
		/**
		 * Numeric code that toEnum matches on; for TabType the codes 0 to 3 follow declaration
		 * order.
		 */
		public final int type;
		/**
		 * Display text kept apart from the built-in name(), so the two can differ.
		 */
		public final String name;
		
		TabType(int type, String name){
			this.type = type;
			this.name = name;
		}
		
		/**
		 * Walks values() in declaration order and returns the first constant whose code equals
		 * type, or null when none does, so callers must handle null for unlisted codes.
		 */
		public static TabType toEnum(final int type){
			for (TabType e: TabType.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
	};
	
	public enum AlvibexType{
		MPX(0,"MPX"),
		MPHNB(1,"MPH-NB"),
		MPHNC(2,"MPH-NC"),
		MPH2NB(3,"MPH2-B"),
		MPH2NC(4, "MPH2-C"),
		MPH2NR(5, "MPH2-R"),
		MPH2NM(6, "MPH2-M");
		
		public final Integer type;
		/**
		 * Display text that can differ from name(): MPHNB carries "MPH-NB" and MPH2NB carries
		 * "MPH2-B".
		 */
		public final String name;
		
		AlvibexType(Integer type, String name){
			this.type = type;
			this.name = name;
		}
		
		public static AlvibexType toEnum(final Integer type){
			for (AlvibexType e: AlvibexType.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
		
		/**
		 * The families are {MPX}, {MPHNB, MPHNC} and {MPH2NB, MPH2NC, MPH2NR, MPH2NM}, and the
		 * result is true only when this and type fall in the same family. For example, MPH2NB with
		 * MPH2NM gives true, MPHNB with MPH2NB gives false, and a null type gives false because no
		 * constant equals null.
		 */
		public boolean matchWith(AlvibexType type) {
			if (equals(MPX) && MPX.equals(type)) {
				return true;
			} else if ((equals(MPHNB) || equals(MPHNC)) && (MPHNB.equals(type) || MPHNC.equals(type))) {
				return true;
			} else if ((equals(MPH2NB)||equals(MPH2NC)||equals(MPH2NR)||equals(MPH2NM)) 
				&& (MPH2NB.equals(type)||MPH2NC.equals(type)||MPH2NR.equals(type)||MPH2NM.equals(type))) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Uppercases the input before every test, so matching ignores case; a null mibValue throws
		 * NullPointerException, and text matching no prefix returns null. For example, "mphc-x"
		 * gives MPH2NC and "mpx1" gives MPX.
		 */
		public static AlvibexType parseFromMibValue(String mibValue) {
			if (mibValue.toUpperCase().startsWith("MPH-")) {
				// "C" is tested before "B" anywhere in the whole string, so "mph-nc" gives MPHNC
				// and a value holding both letters also gives MPHNC. A "MPH-" value with neither
				// letter falls through to the final null.
				if (mibValue.toUpperCase().contains("C")) {
					return AlvibexType.MPHNC;
				} else if (mibValue.toUpperCase().contains("B")) {
					return AlvibexType.MPHNB;
				}
			} else if (mibValue.toUpperCase().startsWith("MPHB")) {
				return AlvibexType.MPH2NB;
			} else if (mibValue.toUpperCase().startsWith("MPHC")) {
				return AlvibexType.MPH2NC;
			} else if (mibValue.toUpperCase().startsWith("MPHR")) {
				return AlvibexType.MPH2NR;
			} else if (mibValue.toUpperCase().startsWith("MPHM")) {
				return AlvibexType.MPH2NM;
			} else if (mibValue.toUpperCase().startsWith("MPX")) {
				return AlvibexType.MPX;
			} 

			return null;
		}
	};
	
	public enum RpcType{
		/**
		 * Unknown has code -1, so toEnum(-1) returns Unknown, while an unlisted code such as 7
		 * returns null.
		 */
		Unknown(-1, "Unknown"),
		DeviceOnly(0,"DeviceOnly"),
		Rpc1k(1,"RPC-1000"),
		Rpc2k(2,"RPC2"),
		Rpc1kOnly(3,"RPC-1000 Only"),
		Rpc2kOnly(4,"RPC2Only");
		
		public final int type;
		public final String name;
		
		RpcType(int type, String name){
			this.type = type;
			this.name = name;
		}
		
		public static RpcType toEnum(final int type){
			for (RpcType e: RpcType.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
	};
	
	public enum TaskType{
		Config(0,"Configuration"),
		Firmware(1,"Firmware");
		
		public final int type;
		public final String name;
		
		TaskType(int type, String name){
			this.type = type;
			this.name = name;
		}
		
		public static TaskType toEnum(final int type){
			for (TaskType e: TaskType.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
	};
	
	public enum DeviceStatus{
		/**
		 * The display text differs from the constant name: Running shows "Busy" and NotStart shows
		 * "Ready".
		 */
		Running(0,"Busy"),
		NotStart(1,"Ready"),
		Cancel(2,"Cancel");
		
		public final int type;
		public final String name;
		
		DeviceStatus(int type, String name){
			this.type = type;
			this.name = name;
		}
		
		public static DeviceStatus toEnum(final int type){
			for (DeviceStatus e: DeviceStatus.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
	}
	
	public enum TaskStatus{
		Running(0, "Busy"),
		Complete(1, "Completed successfully"),
		Failed(2, "Completed with warning"),
		NotStart(3,"Ready");
		
		public final int type;
		public final String name;
		
		TaskStatus(int type, String name){
			this.type = type;
			this.name = name;
		}
		
		public static TaskStatus toEnum(final int type){
			for (TaskStatus e: TaskStatus.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
	}
	
	public enum ConfigurationType {
		Apply(0, "Apply"),
		Replace(1, "Replace"),
		Reboot(2, "Reboot"),
		ResetToFactoryDefaults(3, "ResetToFactoryDefaults");
		
		public final int type;
		public final String name;
		
		ConfigurationType(int type, String name){
			this.type = type;
			this.name = name;
		}
		
		public static ConfigurationType toEnum(final int type){
			for (ConfigurationType e: ConfigurationType.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
	}

	public enum Result{
		/**
		 * The codes differ from TaskStatus even where the texts match: here Failed is 0 and
		 * Success is 1, while TaskStatus uses 2 and 1. As a result, 2 means NotStart here but
		 * Failed there.
		 */
		Failed(0, "Completed with warning"),
		Success(1, "Completed successfully"),
		NotStart(2, "Not started");

		public final int type;
		public final String name;

		Result(int type, String name){
			this.type = type;
			this.name = name;
		}

		public static Result toEnum(final int type){
			for (Result e: Result.values()) {
				if (e.type == type) {
					return e;
				}
			}
			return null;
		}
	}

}
