package com.valtarex.dsview.server.auth;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.List;
import java.util.Map;

/**
 * Each method takes groups as an array, so a caller holding several groups for one user passes
 * them all at once and a right held by any one of them is enough.
 */
public interface AuthorizerInterface
  {
    /**
     * Checks whether one of the given groups has the given right.
     * 
     * @param groups An array of groups.
     * @param right A right.
     * 
     * @return true if one of the groups has the given right.
     */

    boolean hasRight(
      AuthorizationGroup[] groups,
      AuthorizationTarget target,
      int right);
      
    /**
     * Get a list of rights of the give target that is granted by the role that
     * set for the given groups
     * @param groups
     * @param target
     */
    Rights getRights(AuthorizationGroup[] groups,
    		AuthorizationTarget target);

    /**
     * Filter the list of targets by removing those that don't belong to one of the given groups' scope.
     * 
     * @param groups A list of groups.
     * @param targets The list of targets to be filtered.
     * 
     */
     
    void filterList(
      AuthorizationGroup[] groups,
      List targets);

    /**
     * Check whether one of the given groups has any right for one of the targets with the given IDs.
     * 
     * @param groups An array of groups.
     * @param targetID A target ID.
     * @param infTargetIDs An array of target IDs.
     * 
     * @return true if one of the groups has the appropriate rights.
     */
  
    boolean hasAccessibleTarget(
      AuthorizationGroup[] groups,
      long targetID,
      long[] infTargetIDs);
      
    /**
     * sets right to given target
     * e.g. allow/deny read access on DSViewServer1 to Group1
     * 
     * @param authGroup Group
     * @param authTargetGroup Given Target. A target group e.g. Ports, ESV...
     * @param rights Rights
     * @throws ExceptionRequestFailed 
     */
    void setRights(
            AuthorizationGroup authGroup,
            AuthorizationTarget authTargetGroup,
            Rights rights
    ) throws ExceptionRequestFailed;
    
    
    /**
     * Gets rights on any other targets that not belong to the given target.
     * e.g. Ports and DSViewServer2 never passed to this method so
     * we can get a list of groups with rights on DSViewServer1 
     * 
     * @param authTargetGroups Target Group. e.g. All Ports, ESVs, Managers...
     * @return Map of Rights mapped with Groups
     * @throws ExceptionRequestFailed 
     */
    Map getTargetRights(
            AuthorizationTarget[] authTargetGroups
    ) throws ExceptionRequestFailed;
    
    /**
     * Gets rights on any other targets that not belong to the given target.
     * e.g. Ports and DSViewServer2 never passed to this method so
     * we can get a list of groups with rights on DSViewServer1 
     * 
     * @param authTargetGroups Target Group. e.g. All Ports, ESVs, Managers...
     * @return Map of Rights mapped with Groups
     * @throws ExceptionRequestFailed 
     */
    Map getTargetRightsForRreport(
            AuthorizationTarget[] authTargetGroups
    ) throws ExceptionRequestFailed;

    /**
     * Gets inherited rights on any target.
     * e.g. Group1 can have inherited rights on Port1 via ESV1 and
     * Managers (implicit rights)
     * 
     * @param authTargetGroups Target Group. e.g. All Ports, ESVs, Managers...
     * @return Map of Rights mapped with Groups
     * @throws ExceptionRequestFailed 
     */
    Map getTargetRightsInherited(
            AuthorizationTarget[] authTargetGroups
    ) throws ExceptionRequestFailed;

    /**
     * Gets rights on any other targets that not belong to the given target.
     * e.g. Ports and DSViewServer2 never passed to this method so
     * we can get a list of groups with rights on DSViewServer1 
     * 
     * @param authGroups Groups
     * @return Map of Rights mapped with Targets
     * @throws ExceptionRequestFailed 
     */
    Map getGroupRights(
            AuthorizationGroup[] authGroups
    ) throws ExceptionRequestFailed;
    
    /**
     * Gets inherited rights on any target.
     * e.g. Group1 can have inherited rights on Port1 via ESV1 and
     * Managers (implicit rights)
     * 
     * @param authGroups Groups
     * @return Map of Rights mapped with Targets
     * @throws ExceptionRequestFailed 
     */
    Map getGroupRightsInherited(
            AuthorizationGroup[] authGroups
    ) throws ExceptionRequestFailed;

    /**
     * Gets effective rights on any target.
     * e.g. Group1 can have inherited rights on Port1 via ESV1 and
     * Managers (implicit rights). Adding direct rights to the Port1 
     * might change effective right inherited from ESV1 or Manager 
     * (implicit rights). For example, you might have no right 
     * inherited but granting rights for a user on a specific Port
     * will change the effective rights for the Port
     * 
     * @param authGroups Groups
     * @return Map of Rights mapped with Targets
     * @throws ExceptionRequestFailed 
     */
    Map getGroupRightsEffective(
            AuthorizationGroup[] authGroups
    ) throws ExceptionRequestFailed;
    
  }
