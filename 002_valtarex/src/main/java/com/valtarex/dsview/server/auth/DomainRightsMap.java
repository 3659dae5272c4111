package com.valtarex.dsview.server.auth;

import java.util.HashMap;

/**
 * Utility class supports accessing Rights.class in easy way. This class 
 * will help callers to set the right for a group to true or false 
 * specifying group bit index instead of number of bits of Rights class.
 */
public class DomainRightsMap
 {
   /**
    * domainRights holds one allow bit per group (bits 0 to 7). domRightsMap holds the same allow
    * value for every domain preference id that belongs to that group, and the two are kept in
    * step.
    */
   Rights domainRights;
   HashMap<Integer,Boolean> domRightsMap;
   
   public static final int RIGHT_GROUP_DOMAIN_MANAGEMENT = 0; // Settings
   public static final int RIGHT_GROUP_USER_MANAGEMENT = 1;
   public static final int RIGHT_GROUP_UNIT_MANAGEMENT = 2;
   public static final int RIGHT_GROUP_FILE_MANAGEMENT = 3;
   public static final int RIGHT_GROUP_TASKS_MANAGEMENT = 4;
   public static final int RIGHT_GROUP_FIRMWARE_MANAGEMENT = 5;
   public static final int RIGHT_GROUP_SYSTEM_MANAGEMENT = 6; // System(DomainPreferences)
   public static final int RIGHT_GROUP_LOG_MANAGEMENT = 7; // Logs(DomainPreferences)
   
   public DomainRightsMap()
   {
     domainRights = new Rights();
     domRightsMap = new HashMap<Integer, Boolean>();
     // Convenience method to set everything to false
     this.denyAllGroups();
   }
   
   public DomainRightsMap(Rights rights)
   {
     // A fresh Rights object is created, so the caller's object is only read and is never shared.
     domainRights = new Rights();
     domRightsMap = new HashMap<Integer, Boolean>();
     this.setDomainRights(rights);
   }
   private void applyToAllGroups(boolean flag){
	   // Set everything
       this.setGroupRight(RIGHT_GROUP_DOMAIN_MANAGEMENT, flag);
       this.setGroupRight(RIGHT_GROUP_USER_MANAGEMENT, flag);
       this.setGroupRight(RIGHT_GROUP_UNIT_MANAGEMENT, flag);
       this.setGroupRight(RIGHT_GROUP_FILE_MANAGEMENT, flag);
       this.setGroupRight(RIGHT_GROUP_TASKS_MANAGEMENT, flag);
       this.setGroupRight(RIGHT_GROUP_FIRMWARE_MANAGEMENT, flag);
       this.setGroupRight(RIGHT_GROUP_SYSTEM_MANAGEMENT, flag);
       this.setGroupRight(RIGHT_GROUP_LOG_MANAGEMENT, flag);
   }
   public void allowAllGroups(){
	   applyToAllGroups(true);
   }
   public void denyAllGroups(){
	   
	   applyToAllGroups(false);
   }
   
   /**
    * Sets the rights bit of the group and the domain preference ids
    * belonging to that group.
    */
   public void setGroupRight(int group,boolean allow){
	   // Each group has its own bit and its own set of ids, and no id belongs to two groups. For
	   // example, setGroupRight(RIGHT_GROUP_LOG_MANAGEMENT, true) sets bit 7 and ids 10 and 11. An
	   // unknown group index changes nothing.
	   switch (group){
	   case RIGHT_GROUP_DOMAIN_MANAGEMENT: // Settings
		   domainRights.setAllowFlag(0, allow);
		   domRightsMap.put(27, allow);
	       break;
	   case RIGHT_GROUP_USER_MANAGEMENT:
		   domainRights.setAllowFlag(1, allow);
		   domRightsMap.put(4, allow);
		   domRightsMap.put(5, allow);
		   domRightsMap.put(6, allow);
		   domRightsMap.put(7, allow);
		   domRightsMap.put(8, allow);
		   domRightsMap.put(9, allow);
		   domRightsMap.put(22, allow);
		   domRightsMap.put(21, allow);
		   break;
	   case RIGHT_GROUP_UNIT_MANAGEMENT:
		   domainRights.setAllowFlag(2, allow);
		   domRightsMap.put(2, allow);
		   domRightsMap.put(13, allow);
		   domRightsMap.put(12, allow);
		   domRightsMap.put(14, allow);
		   domRightsMap.put(15, allow);
		   break;
	   case RIGHT_GROUP_FILE_MANAGEMENT:
		   domainRights.setAllowFlag(3, allow);
		   domRightsMap.put(24, allow);
		   domRightsMap.put(23, allow);
		   domRightsMap.put(26, allow);
		   domRightsMap.put(25, allow);
		   domRightsMap.put(28, allow);
		   domRightsMap.put(29, allow);
		   break;
	   case RIGHT_GROUP_TASKS_MANAGEMENT:
		   domainRights.setAllowFlag(4, allow);
		   domRightsMap.put(19, allow);
		   domRightsMap.put(18, allow);
		   break;
	   case RIGHT_GROUP_FIRMWARE_MANAGEMENT:
		   domainRights.setAllowFlag(5, allow);
		   domRightsMap.put(17, allow);
		   domRightsMap.put(16, allow);
		   break;
	   case RIGHT_GROUP_SYSTEM_MANAGEMENT:
		   domainRights.setAllowFlag(6, allow);
		   domRightsMap.put(0, allow);
		   domRightsMap.put(1, allow);
		   domRightsMap.put(3, allow);
		   domRightsMap.put(20, allow);
		   break;
	   case RIGHT_GROUP_LOG_MANAGEMENT:
		   domainRights.setAllowFlag(7, allow);
		   domRightsMap.put(10, allow);
		   domRightsMap.put(11, allow);
		   break;
	   default:
		   // Do nothing
		   break;
	   }
   }
   
   /**
    * An id that was never put in the map reads as false, so it counts as denied rather than
    * returning null.
    */
   public Boolean get(Object key)
   {
	 Boolean value = domRightsMap.get(key);
	 if (value == null) {
		 return false;
	 }
     return value;
   }
   
   /**
    * Returns domain rights object. Setting up the group setting should be 
    * set within this object.
    */
   public Rights getDomainRights(){
	   return domainRights;
   }
   
   /**
    * In order to set and update bulk info, can pass in already set domains rights object.
    * Internal domain right object will be set to the same. If you want to add group right on the
    * object, please use <code>setGroupRight()</code> instead. 
    * @param right domain rights object
    */
   public void setDomainRights(Rights right){
	   if (right != null) {
		   this.setGroupRight(RIGHT_GROUP_DOMAIN_MANAGEMENT, right.getAllowFlag(0));
		   this.setGroupRight(RIGHT_GROUP_USER_MANAGEMENT, right.getAllowFlag(1));
		   this.setGroupRight(RIGHT_GROUP_UNIT_MANAGEMENT, right.getAllowFlag(2));
		   this.setGroupRight(RIGHT_GROUP_FILE_MANAGEMENT, right.getAllowFlag(3));
		   this.setGroupRight(RIGHT_GROUP_TASKS_MANAGEMENT, right.getAllowFlag(4));
		   this.setGroupRight(RIGHT_GROUP_FIRMWARE_MANAGEMENT, right.getAllowFlag(5));
		   this.setGroupRight(RIGHT_GROUP_SYSTEM_MANAGEMENT, right.getAllowFlag(6));
		   this.setGroupRight(RIGHT_GROUP_LOG_MANAGEMENT, right.getAllowFlag(7));
	   } else {
		   throw new IllegalArgumentException();
	   }
   }
   
 }
