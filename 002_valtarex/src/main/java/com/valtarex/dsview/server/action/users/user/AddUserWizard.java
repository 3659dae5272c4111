package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.auth.AuthenticationEntry;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthenticatorInternal;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Wizard action whose nested static page classes each prepare one step of the add-user flow; the
 * outer init only presets the group selection before the pages run.
 */
public class AddUserWizard extends WizardAction
{
   /**
    * Transaction manager shared by every nested page. The creation methods call begin() before
    * their writes, call setRollbackOnly() when a SQLException is caught, and call end() in a
    * finally block, so each creation attempt is bracketed by exactly one begin/end pair.
    */
   @Inject
   protected static TransactionManager tranz;

   /**
    * If no user groups are selected yet, default to the built-in
    * usergroups.built-in.users group by its oid.
    */
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		// The preset applies only when userGroups holds an empty string, so a selection the form
		// already carries is left untouched.
		WizardActionForm waf = (WizardActionForm)form;
		if(waf.get("userGroups").equals(""))
		{
			UserGroup ug;
			try {
				// Looks up the built-in group by domain, by the auth server id -1 that marks
				// built-in groups, and by its fixed name; its oid is stored as a plain string, the
				// same comma-separated format that the pages later split and tokenize.
				ug = UserGroup.find("m_lDomainId = ? AND m_lAuthServerId = ? AND m_szName = ?", new Object[] {
				         User.getThreadUser().getActiveDomain(), new Long(-1), "usergroups.built-in.users"});
				if(ug != null)
				{
					((DynaActionForm)form).set("userGroups", "" + ug.getOid());
				}				
				else
				{
					// When the group is missing, userGroups stays empty, so the preemption pages
					// fall back to level 1 and no group mapping is created unless the user picks
					// groups.
					Trace.logInfo("AddUserWizard:init", "Could Not Find Built In Users Group");
				}
			} catch (SQLException e) {
				// A database failure is only traced here; no ActionError is added, so the wizard
				// continues with an empty group selection.
				Trace.logError("AddUserWizard:init", "Could Not Access DB!", e);
			}
		}
	}
   
   /**
    * Initialize for authentication server selection page.   
    */
   static public class AuthServerPage extends WizardPage
   {

      /**
       * Pull a list of the enabled authentication servers of the active domain
       * and the shared servers of its parent domains.
       */
      @SuppressWarnings("rawtypes")
      public void init(HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
    	  // Maps a Long key to a display name. Because HashMap.put replaces an existing key, any
    	  // number of internal servers collapse to the single -1 entry that holds the name seen
    	  // last, and a shared ancestor server with a key already present overwrites the earlier
    	  // name.
    	  HashMap hm = new HashMap();
    	  try
    	  {
    		  Domain domain = User.getThreadUser().getActiveDomain();
    		  // Only enabled servers of the active domain itself are listed here; servers of
    		  // ancestor domains are added by the loop below.
    		  List list = AuthServer.findAllEnabledServicesByDomain(domain);
    		  AuthServer authServer = null;
    		  Iterator iter = null;
  			  iter = list.iterator();
  			  while(iter.hasNext())
  			  {
  			     authServer = (AuthServer)iter.next();
  			     // Internal servers are keyed by -1 instead of their oid; later steps treat -1 as
  			     // "resolve the domain's internal server", not as a real oid.
  			     if(authServer.getType() == AuthServer.AUTH_SERVER_TYPE_INTERNAL)
  			     {
  			    	 //we put in -1 to tell the internal auth page
  			    	 //we are making an internal auth user
    	   		     hm.put(new Long(-1), authServer.getName());
  			     }
  			     else
  			     {	    
  			    	 hm.put(new Long(authServer.getOid()), authServer.getName());
  			     }
  			  }
  			  // Walks the parent chain through getDomain() until it returns null. Example: active
  			  // domain D with parent P and grandparent G visits P, then G, then stops.
  			  domain = domain.getDomain();
  			  while (domain != null)
  			  {
  				  Iterator ite = AuthServer.findAllByDomain(domain).iterator();
  				  while(ite.hasNext())
  				  {
  					  authServer = (AuthServer)ite.next();
  				      // Boolean.parseBoolean yields true only for the text "true" in any case, so
  				      // a server whose shared property is absent or holds anything else is not
  				      // offered.
  				      if(Boolean.parseBoolean(authServer.getProperty("shared")))
  				      {
  			   		     // The owning domain's name is appended so that servers of different
  			   		     // ancestors can be told apart, for example a server named corp in domain
  			   		     // hq is shown as corp-hq.
  			   		     hm.put(new Long(authServer.getOid()), authServer.getName() + "-" + domain.getName());  					  
  				      }
  				  }
  				  domain = domain.getDomain();
  			  }
    	  }
    	  catch (SQLException sqle) 
    	  {
    		  // Whatever entries were added before the failure remain in the map, and the
    		  // attribute below is still set, so the page can render a partial list next to the
    		  // error.
    		  errors.add(ActionErrors.GLOBAL_ERROR,
    		              new ActionError("errors.db"));
    		  WizardAction.markInError(request); 
    	  }
		  request.setAttribute("authServers", new ValueSortedSet(DSViewI18n.getLocale(), hm));
      }
      
      @Override
	public String navigate(String szDir, HttpServletRequest request,
			WizardActionForm waf, ActionErrors errors) {
    	  // Clears the browseFailed flag that ExtUserPage.action sets when enumeration fails, so a
    	  // failure from an earlier pass does not carry over after the user picks a server again.
    	  waf.set("browseFailed", new Boolean(false));
		return super.navigate(szDir, request, waf, errors);
	}
   }

   /**
    * Page to get values when adding an internal user.   
    */
   static public class IntUserPage extends WizardPage
   {
      /**
       * Generate the list of available user groups  
       */
      public void init(HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
         // Both helpers set the same manyNew attribute from the same form value, so the order of
         // the calls does not change it.
         initAvailableUserGroups(request, waf, errors);
         initPreemptionLevel(request, waf, errors);
      }

      /**
       * Generate the list of available user groups  
       */
      @SuppressWarnings("rawtypes")
      public void initAvailableUserGroups(HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
    	  // A browse value above zero marks the batch path, in which the names come from the
    	  // multiname array; manyNew tells the page which layout to render.
    	  int nBrowse = ((Integer)waf.get("browse")).intValue();
    	  if(nBrowse > 0)
    	  {
    		  request.setAttribute("manyNew", new Boolean(true));
    	  }
    	  else
    	  {
    		  request.setAttribute("manyNew", new Boolean(false));
    	  }
    	  HashMap userGroups = new HashMap();
	      // show only the groups from the local domain
	      long lId = ((Long)waf.get("authServerId")).longValue();
	      String szName = null;
	      UserGroup ug = null;
	      Iterator iter = null;
	      List list = null;
	      StringBuffer grpNames = new StringBuffer();
	      StringBuffer grpPL = new StringBuffer();
	      try
	      {
			  // Lists the built-in groups (auth server id -1) of the active domain whose name is
			  // not the empty string.
			  list = UserGroup.findAll("m_lDomainId = ? AND m_lAuthServerId = ? AND NOT ( m_szName = ?)", new Object[] {
					  User.getThreadUser().getActiveDomain(),
					  // only the built in oid
					  new Long(-1),
					  // builtin group without a name (non eng)
					  ""});
			  iter = list.iterator();
			  while(iter.hasNext())
			  {
				 ug = (UserGroup)iter.next();
				 szName = ug.getName();
				 // Skips empty names a second time. A group must pass this check to enter both the
				 // selectable set and the two parallel lists below, so the three stay in step.
				 if(!szName.equals(""))
				 {
					 userGroups.put(new Long(ug.getOid()), szName); 
					 // grpNames and grpPL are parallel lists, each ending in a comma, in the order
					 // that findAll returns. Example: groups Ops at level 3 and Admins at level 5
					 // give "Ops,Admins," and "3,5,".
					 grpNames.append(szName);
					 grpNames.append(",");
					 grpPL.append(ug.getPreemptionLevel());
					 grpPL.append(",");		    	
				 }		    	  
			  }
	      } 
	      catch (SQLException sqle) 
	      {
	         // Unlike initPreemptionLevel, this does not call markInError; the attributes below
	         // are still set from whatever was collected before the failure.
	         errors.add(ActionErrors.GLOBAL_ERROR,
	                 new ActionError("errors.db"));	 
	      }

          request.setAttribute("availUserGroups", new ValueSortedSet(userGroups));
          request.setAttribute("isFinishPage", new Boolean(true));
			
          // comma separated group names and their preemption levels
          request.setAttribute("grpNames", grpNames);
          request.setAttribute("grpPL", grpPL);
      }

      public void initPreemptionLevel(HttpServletRequest request,
			                          WizardActionForm waf,
			                          ActionErrors errors)
      {
          // String.split drops trailing empty strings, so "12,34," gives ["12","34"], while ""
          // gives [""]; that single empty token, and any token produced by doubled commas, is
          // skipped by the length check in the loop.
          String [] aszGroups = ((String)waf.get("userGroups")).split(",");
          // The result is the highest preemption level among the selected groups, with a floor of
          // 1. Example: groups at levels 2 and 4 give 4; no groups, or only groups below 1, give
          // 1.
          int nGroupPL = 1;
          
          int nBrowse = ((Integer)waf.get("browse")).intValue();
          if(nBrowse > 0)
          {
        	  request.setAttribute("manyNew", new Boolean(true));
          }
          else
          {
        	  request.setAttribute("manyNew", new Boolean(false));
          }
          try
          {
	          for(int nIdx=0; nIdx<aszGroups.length; nIdx++)
	          {
	            if (aszGroups[nIdx].length() == 0) continue;
	            // Long.parseLong throws NumberFormatException for a token that is not a number,
	            // and this method does not catch it. Group ids that are not found are skipped.
	            UserGroup ug = UserGroup.find(tranz,Long.parseLong(aszGroups[nIdx]));
	            if (ug != null) {
	            	int nPL = ug.getPreemptionLevel();
	                nGroupPL = (nPL > nGroupPL ? nPL : nGroupPL);
	            }
	          }
          }
          catch (SQLException sqle) 
          {
             errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("errors.db"));
             WizardAction.markInError(request);      	 
          }
          // Stored as a string so the page can offer it as the suggested preemption level. The
          // value actually saved is read from the preemptionLevel form field in navigate.
          request.setAttribute("groupPL", ""+nGroupPL);
		}

      public String navigate(String szDir,
            HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
    	  boolean bMultiResults = false;
    	  int nBrowse = ((Integer)waf.get("browse")).intValue();
    	  if(nBrowse > 0)
          {
    		  request.setAttribute("manyNew", new Boolean(true));
    		  // On the batch path, directions other than next go straight to the base navigation.
    		  // Next creates the users through navigateMulti, and any result other than "failed"
    		  // becomes "multiSuccess" instead of the base's next step.
    		  if(!szDir.equals(NAV_NEXT))
    			  return super.navigate(szDir, request, waf, errors);
    		  if(navigateMulti(szDir, request, waf, errors) == "failed")
    			  return "failed";
    		  else
    		  {
        		  return "multiSuccess";
    		  }
          }
    	  else
    	  {
    		  request.setAttribute("manyNew", new Boolean(false));
    	  }
          // Single-user creation happens only on the next direction; every other direction skips
          // to the base navigation at the end.
          if(szDir.equals(NAV_NEXT))
          {              
             try 
             {  	
                 long lId = ((Long)waf.get("authServerId")).longValue();
            	 // begin() comes after the form read, and everything that follows sits inside the
            	 // try, so every return inside the try still reaches end() in the finally block.
            	 tranz.begin();
        		 // On this path browse is at most zero, so with browse 0 the condition always
        		 // holds. Deleting a same-named virtual user before saving lets the new real user
        		 // take its place; validate ignores virtual users when it checks that the name is
        		 // unique.
        		 if(lId == -1 || nBrowse == 0)
        		 {
	            	 //remove any virtual user of the same name before adding the real one
                 	 User.deleteAll(tranz,
                          "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
                          User.getThreadUser().getActiveDomain(), 
                          (String) waf.get("name"),
                          Boolean.TRUE});        			 
        		 }				 

                
                User user = GlobalInjectService.getService(User.class);
                user.setDomainId(User.getThreadUser().getActiveDomainId());
				// For -1 the domain's internal server is resolved at creation time. Otherwise the
				// stored oid is only checked for existence and kept as an id.
				if(lId == -1)
				{
	                //internal users belong to the domain's internal authentication server
                    AuthServer as = AuthServer.findByDomainAndType(tranz,
                            User.getThreadUser().getActiveDomain(),
                            1);
                    if(as == null)
                    {
                       // This return leaves the try without calling setRollbackOnly; the finally
                       // block still calls end().
                       errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.authserver.notfound"));
                       return "failed";
                    }
					user.setAuthServer(as);
				}
				else
				{
	                if(AuthServer.find(tranz, lId) == null)
	                {
	                   errors.add(ActionErrors.GLOBAL_ERROR,
	                           new ActionError("errors.authserver.notfound"));
	                   return "failed";
	                }
                	user.setAuthServerId(lId);
				}
                // The saved level comes from the preemptionLevel form field, not from the groupPL
                // attribute computed in init.
                user.setPreemptionLevel(((Integer)waf.get("preemptionLevel")).intValue());
                user.setName((String) waf.get("name"));
                // The user is saved before the authentication entry and the group mappings are
                // built, because both of those reference this user object.
                user.save(tranz);

                if(lId == -1)
                {
                   // Only internal users get a credential record. It takes the password and the
                   // two checkbox flags from the form, and every other field is set to a fixed
                   // starting state: enabled, no lockout, no expiry date.
                   IntAuthenticationEntry iae =
                      GlobalInjectService.getService(IntAuthenticationEntry.class);
                   iae.setUser(user);
                   iae.setPassword((String)waf.get("password"));
                   // validate sets these fields to FALSE when their checkbox parameter is absent
                   // from the request, so they carry an explicit value whenever validate has run
                   // for this submission.
                   Boolean bExpiresNextLogin =(Boolean)waf.get("expiresNextLogin");
                   Boolean bService =(Boolean)waf.get("service");
                   
                   // form expiresNextLogin
                   iae.setExpiresNextLogin(bExpiresNextLogin.booleanValue());
                   // from service
                   iae.setService(bService.booleanValue());


                   iae.setDisabled(false);
                   iae.setExpiresNever(false);
                   iae.setLockoutCount(0);
                   iae.setLockoutTime(null);
                   iae.setPasswordReadonly(false);
                   iae.setAcctExpires(0);
                   iae.setExpirationDate(null);
                   iae.save(tranz);
                }

                //get the group order from the waf
                StringTokenizer st = new StringTokenizer((String)waf.get("userGroups"),",");

                while(st.hasMoreTokens()) 
                {
                	long lGroupId = Long.parseLong(st.nextToken());
                	UserGroup ug = UserGroup.find(tranz,lGroupId);
                	// Groups that are not found, or that belong to another auth server, are
                	// skipped without an error; only built-in groups (auth server id -1) get a
                	// mapping.
                	if (ug != null && ug.getAuthServerId() == -1)
                	{
                		UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
                		ugm.setUser(user);
                		ugm.setUserGroup(ug);
                		ugm.save(tranz);
                	}
                }
                
                
                //add audit log entry; since we just added the user to a group
                //audit that in the same entry
                String szAdmin = User.getThreadUser().getName();
                // One EVENT_USER_ADDED entry per created user. It names the acting administrator
                // and the new user, and it is written inside the same transaction window as the
                // saves.
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                		AuditEvent.EVENT_USER_ADDED,
                		szAdmin,
                		new String[]{user.getName()});

             }
             catch (SQLException e) 
             {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.db"));
                // The rollback flag is set before the finally block calls end(), and the page
                // returns "failed" instead of moving on.
                tranz.setRollbackOnly();
                return "failed";
             }
             finally {
                tranz.end();
             }
          }
          
    	  // Reached after a successful creation and for every other direction; the base class
    	  // picks the next page.
    	  return super.navigate(szDir, request, waf, errors);
      }

      public String navigateMulti(String szDir,
			                      HttpServletRequest request,
			                      WizardActionForm waf,
			                      ActionErrors errors)
      {
		  // The error array is as long as the name array, so it can hold every name if all of them
		  // are rejected.
		  String [] szNames = (String [])waf.get("multiname");
		  int nLength = szNames.length;
		  String [] aszErrors = new String[nLength];
		  String szUsername = null;
		  int nIndex = 0;
		  // Only the next direction creates users; for any other direction the method skips
		  // straight to the result check below.
		  if(szDir.equals(NAV_NEXT))
		  {              
		     try 
		     {
		    	tranz.begin();   	
		        // The one server id, preemption level and group list from the form apply to every
		        // name in the batch.
		        long lId = ((Long)waf.get("authServerId")).longValue();
		        int nBrowse = ((Integer)waf.get("browse")).intValue();
		        for(int n = 0; n < nLength; n++)
		        {
		           szUsername = (String)waf.get("multiname",n);
		        	
		           // Counts real (non-virtual) users with this name in the active domain; the
		           // count is taken without the transaction argument. Zero means the name is free.
		           if( User.count("m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
			                            User.getThreadUser().getActiveDomain(), 
			                            szUsername,
			                            Boolean.FALSE}) == 0)
		           {
		        	  //username does not exist in db
		           	  //delete any previous virtual user, that means no failure in check
	                  User.deleteAll(tranz,
                           "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
	                           User.getThreadUser().getActiveDomain(), 
	                           (String)waf.get("multiname",n),
	                           Boolean.TRUE});
	                                   
		           	  User user = GlobalInjectService.getService(User.class);
		              user.setDomainId(User.getThreadUser().getActiveDomainId());
		              //never a local user
		              if(AuthServer.find(tranz, lId) == null)                
		              {
		          	    errors.add(ActionErrors.GLOBAL_ERROR,
		          	      new ActionError("errors.authserver.notfound"));
		          	    return "failed";
		              }
	                  // No internal credential record is created on this path; every batch user is
	                  // tied to the selected external server by id.
	                  user.setAuthServerId(lId);
	                  user.setPreemptionLevel(((Integer)waf.get("preemptionLevel")).intValue());
	                  user.setName((String)waf.get("multiname",n));                  
	                  user.save(tranz);

		              //get the group order from the waf
		              StringTokenizer st = new StringTokenizer((String)waf.get("userGroups"),",");

		              while(st.hasMoreTokens()) 
		              {
		                 long lGroupId = Long.parseLong(st.nextToken());
		                 UserGroup ug = UserGroup.find(tranz,lGroupId);
		                 {
		                   if (ug != null && ug.getAuthServerId() == -1)
		                   {
		                	  UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
		                	  ugm.setUser(user);
		                	  ugm.setUserGroup(ug);
		                      ugm.save(tranz);
		                   }
		                 }
		              }
					  //add audit log entry; since we just added the user to a group
					  //audit that in the same entry             
		              String szAdmin = User.getThreadUser().getName();
		              AuditLogService.log(User.getThreadUser().getActiveDomain(),
		                     				    	 AuditEvent.EVENT_USER_ADDED,
		                     				    	 szAdmin,
		                     				    	 new String[]{user.getName()});
		           }
		           else
		           {
		        	   //error on username entry
		        	   aszErrors[nIndex] = szUsername; 
		        	   nIndex++;
		           }
		        }
		     } 
		     catch (SQLException e) 
		     {
		         errors.add(ActionErrors.GLOBAL_ERROR,
		                 new ActionError("errors.db"));
		         tranz.setRollbackOnly();
		         return "failed";
		     }
		     finally {
		         tranz.end();
		     }
		  }
		     
		  // Also reached on any direction other than next, since nothing was tried and nIndex
		  // stays 0; a call for another direction therefore reports success.
		  if(nIndex == 0)
		  {
			  return "success";
		  }
	      // One heading error followed by one error per rejected name, all global. The result is
	      // "failed" even though the accepted names were saved in the same transaction.
	      errors.add(ActionErrors.GLOBAL_ERROR,
	    		   	  new ActionError("users.addwizard.failed.multi.text"));
	      for(int i = 0; i < nIndex; i++)
	      {
	    	  errors.add(ActionErrors.GLOBAL_ERROR,
		    		   	new ActionError("users.addwizard.failed.names.text", aszErrors[i]));	    		 
	      }
	      return "failed";
   }

       /**
        * Listing of 'raw' fields.
        *
        * @return A set containing the setting on the
        * form that are considered 'raw'
        */
       public Set getRawFields()
       {
          // The password and its confirmation are the fields this page reports through
          // getRawFields to the wizard base.
          HashSet hs = new HashSet();
          hs.add("password");
          hs.add("confirm");
          return(hs);
       }

       /**
        * Override to handle checkboxes.
        */
       public void validate(String szDir,
                            HttpServletRequest request,
                            WizardActionForm waf,
                            ActionErrors errors)
       {
          // A browser omits unchecked checkboxes from the request, so a missing parameter means
          // unchecked. Without this reset, the form would keep a TRUE value from an earlier
          // submission.
          if(request.getParameter("expiresNextLogin") == null)
          {
             waf.set("expiresNextLogin", Boolean.FALSE);
          }
          if(request.getParameter("service") == null)
          {
             waf.set("service", Boolean.FALSE);
          }
          // The base checks run for every direction; the database checks below run only on next.
          super.validate(szDir,request,waf,errors);
          if (!szDir.equals(NAV_NEXT)) return;
          try
          {
             // a name that another user of the domain holds (a virtual one is replaced, as navigate does)
             if (User.count("m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
                   User.getThreadUser().getActiveDomain(), waf.get("name"), Boolean.FALSE}) > 0)
             {
                // The count excludes virtual users, matching navigate, which deletes a same-named
                // virtual user rather than rejecting the name. The error uses the localized field
                // label.
                errors.add("name", new ActionError("errors.unique", DSViewI18n.getResourceBundle().getString("field.name")));
             }
             // the password policy of the domain's internal server, for a single internal user
             if (((Long) waf.get("authServerId")).longValue() == -1 && ((Integer) waf.get("browse")).intValue() <= 0)
             {
                // The password policy check applies only to a single internal user. A null
                // password is checked as the empty string, and when the domain has no internal
                // server the check is skipped (ae stays null).
                String szPassword = (String) waf.get("password");
                AuthServer as = AuthServer.findByDomainAndType(User.getThreadUser().getActiveDomain(), 1);
                // The cast requires that the authenticator of the domain's internal server is an
                // AuthenticatorInternal.
                ActionError ae = (as == null) ? null : ((AuthenticatorInternal) as
                   .getAuthenticator()).getPasswordPolicyError((szPassword == null) ? "" : szPassword);
                if (ae != null)
                {
                   errors.add("password", ae);
                }
             }
          }
          catch (SQLException sqle)
          {
             // A database error adds a global error but does not call markInError, unlike the init
             // methods of the other pages.
             errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
          }
       }
    }

   /**
    * Page to get values when the authentication server is not the local
    * server.
    */
   static public class ExtUserPage extends WizardPage
   {
	  /**
	   * Look up the selected authentication server.
	   */
      public void init(HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
         // Unboxes the form's server id, then looks up the server to show it and to store its type
         // in authType for the page.
         long lOid = (Long)waf.get("authServerId");
         AuthServer authServer;
         boolean bEnumerable = false;

         try 
         {
            authServer = AuthServer.find(lOid);
            if(authServer == null)
            {
               // When the server is missing, the error is reported and the request is marked in
               // error, yet the authServer attribute is still set, to null.
               errors.add(ActionErrors.GLOBAL_ERROR,
                          new ActionError("errors.authserver.notfound"));
               WizardAction.markInError(request);
            }
            request.setAttribute("authServer", authServer);
            if(authServer != null)
            {
               waf.set("authType", new Integer(authServer.getType()));
            }
         }
         catch (SQLException sqle) 
         {
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.db"));
            WizardAction.markInError(request);
         }
      }

      /**
       * Query the authentication server and return the results.
       */
      public String action(HttpServletRequest request,
                           WizardActionForm waf,
                           ActionErrors errors)
      {
          // The server is looked up again on every call rather than reused from init, so a server
          // removed in the meantime is reported as not found.
          long lOid = (Long)waf.get("authServerId");
          AuthServer authServer;

          try 
          {
             authServer = AuthServer.find(lOid);
             if(authServer == null)
             {
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.authserver.notfound"));
                return "failed";
             }
          
             request.setAttribute("authServer", authServer);

             // enumerate users from the authentication server
             List userList = new ArrayList();
                     
             // ask auth for userlist
             AuthenticatorInterface auth = authServer.getAuthenticator();
             int nResult;
             TextQuery tq = null;
             // A filter that is absent or only whitespace leaves tq null, which is passed to
             // enumUsers as an unfiltered query.
             String szFilter = request.getParameter("filter");
             if((szFilter != null) && (szFilter.trim().length() > 0))
             {
                tq = new TextQuery(szFilter);
             }
             // 0 = full list, 4 = partial list, 3 = no authenticator
             nResult = ((auth == null) ? 3 : auth.enumUsers(userList, tq));
             if((nResult == 0) || (nResult == 4))
             {
				// Sorts the entries with the locale's collator so that accented and mixed-case
				// names follow the user's language order rather than raw character order.
				Collator collator = DSViewI18n.getCollator();
				Collections.sort(userList, new AuthenticationEntry.Comparator(collator));
                request.setAttribute("userList", userList);
                // Full and partial lists both return null; only the partialList attribute tells
                // the page whether the server cut the list short.
                if(nResult == 4)
                {
                   request.setAttribute("partialList", new Boolean(true));
                   return null;
                }
                request.setAttribute("partialList", new Boolean(false));
                return null;
             }
             else
             {
                // remember that browsing failed
          	    errors.add(ActionErrors.GLOBAL_ERROR,
          	    new ActionError("errors.auth.browse"));
          	    // The flag records the failed enumeration on the form, and AuthServerPage.navigate
          	    // clears it. The "extuser" result routes back to the external user entry.
          	    waf.set("browseFailed", new Boolean(true));
	      	    return "extuser";
             }
          }
          catch (SQLException sqle) 
          {
             // A database failure marks the request in error and returns null, whereas a missing
             // server returns "failed".
             errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("errors.db"));
             WizardAction.markInError(request);
             return null;
          }
      }
   }

   /**
    * Page that allows listing of users on the remote authentication service.
    */
   static public class BrowseUsersPage extends WizardPage
   {
	  /**
	   * Query the authentication server for its users.
	   */
      public String action(HttpServletRequest request,
                           WizardActionForm waf,
                           ActionErrors errors)
      {
          // Same enumeration as ExtUserPage.action, but a failed browse here only adds the error
          // and returns "extuser"; it does not set browseFailed.
          long lOid = (Long)waf.get("authServerId");
          AuthServer authServer;

          try 
          {
             authServer = AuthServer.find(lOid);
             if(authServer == null)
             {
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.authserver.notfound"));
                return "failed";
             }
          
             request.setAttribute("authServer", authServer);

             // enumerate users from the authentication server
             List userList = new ArrayList();
                     
             // ask auth for userlist
             AuthenticatorInterface auth = authServer.getAuthenticator();
             int nResult;
             TextQuery tq = null;
             String szFilter = request.getParameter("filter");
             if((szFilter != null) && (szFilter.trim().length() > 0))
             {
                tq = new TextQuery(szFilter);
             }
             // 0 = full list, 4 = partial list, 3 = no authenticator
             nResult = ((auth == null) ? 3 : auth.enumUsers(userList, tq));
             if((nResult == 0) || (nResult == 4))
             {
 				Collator collator = DSViewI18n.getCollator();
 				Collections.sort(userList, new AuthenticationEntry.Comparator(collator));
                request.setAttribute("userList", userList);
                if(nResult == 4)
                {
                   request.setAttribute("partialList", new Boolean(true));
                   return null;
                }
                request.setAttribute("partialList", new Boolean(false));
                return null;
             }
             else
             {
          	    errors.add(ActionErrors.GLOBAL_ERROR,
          	      new ActionError("errors.auth.browse"));
          	    return "extuser";
             }
                	 
          }
          catch (SQLException sqle) 
          {
             errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("errors.db"));
             WizardAction.markInError(request);
             return null;
          }
      }
   }
      
   /**
    * Page to obtain the list of user groups the added user should be a member of.
    */
   static public class UserGroupsPage extends WizardPage
   {
      /**
       * Generate the list of available user groups  
       */
      @SuppressWarnings("rawtypes")
      public void init(HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
    	  // Builds the same group list and parallel name and level lists as
    	  // IntUserPage.initAvailableUserGroups. It also computes groupPL through this class's own
    	  // initPreemptionLevel and marks the page as a finish page.
    	  int nBrowse = ((Integer)waf.get("browse")).intValue();
    	  if(nBrowse > 0)
          {
        	  request.setAttribute("manyNew", new Boolean(true));
          }
          else
          {
        	  request.setAttribute("manyNew", new Boolean(false));
          }
		  HashMap userGroups = new HashMap();
		  //show only the groups from the local domain
		  long lId = ((Long)waf.get("authServerId")).longValue();
		  String szName = null;
		  UserGroup ug = null;
		  Iterator iter = null;
		  List list = null;
		  StringBuffer grpNames = new StringBuffer();
	      StringBuffer grpPL = new StringBuffer();
		  try
		  {
				  // Same filter as the internal page: built-in groups (auth server id -1) of the
				  // active domain whose name is not empty.
				  list = UserGroup.findAll("m_lDomainId = ? AND m_lAuthServerId = ? AND NOT ( m_szName = ?)", new Object[] {
						  User.getThreadUser().getActiveDomain(),
						  // only the built in oid
						  new Long(-1),
						  // builtin group without a name (non eng)
						  ""});
				  iter = list.iterator();
				  while(iter.hasNext())
				  {
		    		 ug = (UserGroup)iter.next();
		    		 szName = ug.getName();
		    		 if(!szName.equals(""))
		    		 {
			    		 userGroups.put(new Long(ug.getOid()), szName); 
			    		 grpNames.append(szName);
			    		 grpNames.append(",");
			    		 grpPL.append(ug.getPreemptionLevel());
			    		 grpPL.append(",");		    	
		    		 }
				  }
		  } 
		  catch (SQLException sqle) 
		  {
			 errors.add(ActionErrors.GLOBAL_ERROR,
					        new ActionError("errors.db"));	 
		  }
		  
		  request.setAttribute("availUserGroups", new ValueSortedSet(userGroups));
	      // Runs after availUserGroups is set and before the name and level lists; a database
	      // failure inside it marks the whole request in error.
	      initPreemptionLevel(request, waf, errors);
		  request.setAttribute("grpNames", grpNames);
		  request.setAttribute("grpPL", grpPL);
		  request.setAttribute("isFinishPage", new Boolean(true));
      }

      public void initPreemptionLevel(HttpServletRequest request,
			                          WizardActionForm waf,
			                          ActionErrors errors)
      {
          // Same parsing as the internal page: empty tokens from split are skipped, and the
          // maximum group level with a floor of 1 becomes groupPL.
          String [] aszGroups = ((String)waf.get("userGroups")).split(",");
          int nGroupPL = 1;
          int nBrowse = ((Integer)waf.get("browse")).intValue();
          if(nBrowse > 0)
          {
        	  request.setAttribute("manyNew", new Boolean(true));
          }
          else
          {
        	  request.setAttribute("manyNew", new Boolean(false));
          }
          try
          {	          
			  for(int nIdx=0; nIdx<aszGroups.length; nIdx++)
			  {
			        if (aszGroups[nIdx].length() == 0) continue;
			        UserGroup ug = UserGroup.find(tranz,Long.parseLong(aszGroups[nIdx]));
			        if (ug != null) {
			        int nPL = ug.getPreemptionLevel();
			        nGroupPL = (nPL > nGroupPL ? nPL : nGroupPL);
			        }
			  }
          }
	      catch (SQLException sqle) 
	      {
	         errors.add(ActionErrors.GLOBAL_ERROR,
	                 new ActionError("errors.db"));
	         WizardAction.markInError(request);	      	 
	      }
          request.setAttribute("groupPL", ""+nGroupPL);
      }


      public String navigate(String szDir,
            HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
    	  boolean bMultiResults = false;
    	  int nBrowse = ((Integer)waf.get("browse")).intValue();
    	  // Unlike the other pages, the batch path hands every direction to navigateMulti, which
    	  // handles back itself.
    	  if(nBrowse > 0)
          {
	    	  request.setAttribute("manyNew", new Boolean(true));
      		  return navigateMulti(szDir, request, waf, errors);
          }
    	  else
    	  {
    		  request.setAttribute("manyNew", new Boolean(false));
    	  }
          if(szDir.equals(NAV_NEXT))
          {              
             try 
             {
            	long lId = ((Long)waf.get("authServerId")).longValue();
            	tranz.begin();   	                
           		// On this path browse is at most zero, so with browse 0 the virtual-user cleanup
           		// always runs before the same single-user creation as on the internal page.
           		if(lId == -1 || nBrowse == 0)
				{
					//remove any virtual user of the same name before adding the real one
	               	User.deleteAll(tranz,
	                       "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
                           User.getThreadUser().getActiveDomain(), 
                           (String) waf.get("name"),
                           Boolean.TRUE});        			 
				}

                User user = GlobalInjectService.getService(User.class);
                user.setDomainId(User.getThreadUser().getActiveDomainId());
				if(lId == -1)
				{
	                //internal users belong to the domain's internal authentication server
                    AuthServer as = AuthServer.findByDomainAndType(tranz,
                            User.getThreadUser().getActiveDomain(),
                            1);
                    if(as == null)
                    {
                       errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.authserver.notfound"));
                       return "failed";
                    }
					user.setAuthServer(as);
				}
				else
				{
	                if(AuthServer.find(tranz, lId) == null)
	                {
	                   errors.add(ActionErrors.GLOBAL_ERROR,
	                           new ActionError("errors.authserver.notfound"));
	                   return "failed";
	                }
					user.setAuthServerId(lId);
				}
                user.setPreemptionLevel(((Integer)waf.get("preemptionLevel")).intValue());
                user.setName((String) waf.get("name"));
                // The user is saved first so that the credential record and the group mappings
                // below can reference it.
                user.save(tranz);
                
                if(lId == -1)
                {
                   IntAuthenticationEntry iae =
                      GlobalInjectService.getService(IntAuthenticationEntry.class);
                   iae.setUser(user);
                   iae.setPassword((String)waf.get("password"));

                   Boolean bExpiresNextLogin =(Boolean)waf.get("expiresNextLogin");
                   Boolean bService =(Boolean)waf.get("service");
                   
                   // form expiresNextLogin
                   iae.setExpiresNextLogin(bExpiresNextLogin.booleanValue());
                   // from service
                   iae.setService(bService.booleanValue());


                   iae.setDisabled(false);
                   iae.setExpiresNever(false);
                   iae.setLockoutCount(0);
                   iae.setLockoutTime(null);
                   iae.setPasswordReadonly(false);
                   iae.setAcctExpires(0);
                   iae.setExpirationDate(null);
                   iae.save(tranz);
                }

                //get the group order from the waf
                StringTokenizer st = new StringTokenizer((String)waf.get("userGroups"),",");

                // Each token is parsed and looked up. A non-numeric token throws
                // NumberFormatException, which the SQLException handler does not catch.
                while(st.hasMoreTokens()) 
                {
                	long lGroupId = Long.parseLong(st.nextToken());
                	UserGroup ug = UserGroup.find(tranz,lGroupId);
                	{
                		if (ug != null && ug.getAuthServerId() == -1)
                		{
                	   	  UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
                	   	  ugm.setUser(user);
                	   	  ugm.setUserGroup(ug);
                	  	  ugm.save(tranz);
                		}
                	}
                }

                //add audit log entry; since we just added the user to a group
                //audit that in the same entry                
                String szAdmin = User.getThreadUser().getName();
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                		    	 AuditEvent.EVENT_USER_ADDED,
                		    	 szAdmin,
                		    	 new String[]{user.getName()});

             }
             catch (SQLException e) 
             {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.db"));
                tranz.setRollbackOnly();
                return "failed";
             }
             finally 
             {
               tranz.end();
             }
          }
          return super.navigate(szDir, request, waf, errors);

      }

      public String navigateMulti(String szDir,
			                      HttpServletRequest request,
			                      WizardActionForm waf,
			                      ActionErrors errors)
      {
		  String [] szNames = (String [])waf.get("multiname");
		  int nLength = szNames.length;
		  String [] aszErrors = new String[nLength];
		  String szUsername = null;
		  int nIndex = 0;
          // Back returns to the external user step without touching the form or the database.
          if(szDir.equals(NAV_BACK))
          {
        	  return "extuser";
          }		  
		  if(szDir.equals(NAV_NEXT))
		  {              
		     try 
		     {
		    	tranz.begin();   	
		        long lId = ((Long)waf.get("authServerId")).longValue();
		        int nBrowse = ((Integer)waf.get("browse")).intValue();
		        // Each free name gets its own user with the shared server, level and group list;
		        // taken names are collected for the error report.
		        for(int n = 0; n < nLength; n++)
		        {
		           szUsername = (String)waf.get("multiname",n);
		        	
		           if( User.count("m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
			                            User.getThreadUser().getActiveDomain(), 
			                            szUsername,
			                            Boolean.FALSE}) == 0)
		           {
		        	  //username does not exist in db
		           	  //delete any previous virtual user, that means no failure in check
	                  User.deleteAll(tranz,
                           "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
	                           User.getThreadUser().getActiveDomain(), 
	                           (String)waf.get("multiname",n),
	                           Boolean.TRUE});
	                                   
		           	  User user = GlobalInjectService.getService(User.class);
		              user.setDomainId(User.getThreadUser().getActiveDomainId());
		              //never a local user
		              if(AuthServer.find(tranz, lId) == null)
		              {
		          	    errors.add(ActionErrors.GLOBAL_ERROR,
		          	      new ActionError("errors.authserver.notfound"));
		          	    return "failed";
		              }
	                  user.setAuthServerId(lId);
	                  user.setPreemptionLevel(((Integer)waf.get("preemptionLevel")).intValue());
	                  user.setName((String)waf.get("multiname",n));                  
	                  user.save(tranz);

		              //get the group order from the waf
		              StringTokenizer st = new StringTokenizer((String)waf.get("userGroups"),",");

		              while(st.hasMoreTokens()) 
		              {
		                 long lGroupId = Long.parseLong(st.nextToken());
		                 UserGroup ug = UserGroup.find(tranz,lGroupId);
		                 {
		                   if (ug != null && ug.getAuthServerId() == -1)
		                   {
		                	  UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
		                	  ugm.setUser(user);
		                	  ugm.setUserGroup(ug);
		                      ugm.save(tranz);
		                   }
		                 }
		              }
		              //add audit log entry; since we just added the user to a group
		              //audit that in the same entry
		              String szAdmin = User.getThreadUser().getName();
		              AuditLogService.log(User.getThreadUser().getActiveDomain(),
		                     				    	 AuditEvent.EVENT_USER_ADDED,
		                     				    	 szAdmin,
		                     				    	 new String[]{user.getName()});
		           }
		           else
		           {
		        	   //error on username entry
		        	   aszErrors[nIndex] = szUsername; 
		        	   nIndex++;
		           }
		        }
		     } 
		     catch (SQLException e) 
		     {
		         errors.add(ActionErrors.GLOBAL_ERROR,
		                 new ActionError("errors.db"));
		         tranz.setRollbackOnly();
		         return "failed";
		     }
		     finally {
		         tranz.end();
		     }
		     
		     // Returns "multiSuccess" only when no name was rejected. Otherwise the errors are
		     // added and execution falls through to the final "failed".
		     if(nIndex == 0)
		     {
		    	 return "multiSuccess";
		     }
		     errors.add(ActionErrors.GLOBAL_ERROR,
		    		   	 new ActionError("users.addwizard.failed.multi.text"));
		     for(int i = 0; i < nIndex; i++)
		     {
		    	 errors.add(ActionErrors.GLOBAL_ERROR,
			    		   	new ActionError("users.addwizard.failed.names.text", aszErrors[i]));	    		 
		     }
        }
		else
		{
			// Any direction other than back or next returns "failed" without adding an error.
			return "failed";
		}
		return "failed";      
      }
   }

   /**
    * Page to obtain the group preemption level of the added user.
    */
   static public class PreemptionLevelPage extends WizardPage
   {
	  /**
	   * Compute the highest preemption level of the selected user groups.
	   */
      public void init(HttpServletRequest request,
			                          WizardActionForm waf,
			                          ActionErrors errors)
		{
	          // Same group-level computation as in the other pages: the maximum preemption level
	          // of the selected, found groups with a floor of 1, published as groupPL.
	          String [] aszGroups = ((String)waf.get("userGroups")).split(",");
	          int nGroupPL = 1;
	          int nBrowse = ((Integer)waf.get("browse")).intValue();
	          if(nBrowse > 0)
	          {
	        	  request.setAttribute("manyNew", new Boolean(true));
	          }
	          else
	          {
	        	  request.setAttribute("manyNew", new Boolean(false));
	          }
	          try
	          {	          
				  for(int nIdx=0; nIdx<aszGroups.length; nIdx++)
				  {
				        if (aszGroups[nIdx].length() == 0) continue;
				        UserGroup ug = UserGroup.find(tranz,Long.parseLong(aszGroups[nIdx]));
				        if (ug != null) {
				        int nPL = ug.getPreemptionLevel();
				        nGroupPL = (nPL > nGroupPL ? nPL : nGroupPL);
				        }
				  }
	          }
		      catch (SQLException sqle) 
		      {
		         errors.add(ActionErrors.GLOBAL_ERROR,
		                 new ActionError("errors.db"));
		         WizardAction.markInError(request);	      	 
		      }
	          request.setAttribute("groupPL", ""+nGroupPL);
		}


      public String navigate(String szDir,
            HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
      {
    	  boolean bMultiResults = false;
    	  int nBrowse = ((Integer)waf.get("browse")).intValue();
    	  if(nBrowse > 0)
          {
	    	  request.setAttribute("manyNew", new Boolean(true));
	    	  // Same batch dispatch as IntUserPage: non-next directions use the base navigation,
	    	  // and for next, any navigateMulti result other than "failed" is turned into
	    	  // "multiSuccess".
	    	  if(!szDir.equals(NAV_NEXT))
	    		  return super.navigate(szDir, request, waf, errors);
      		  if(navigateMulti(szDir, request, waf, errors) == "failed")
      			  return "failed";
      		  else
      		  {
          		  return "multiSuccess";
      		  }
          }
    	  else
    	  {
    		  request.setAttribute("manyNew", new Boolean(false));
    	  }
          if(szDir.equals(NAV_NEXT))
          {              
             try 
             {  	
                long lId = ((Long)waf.get("authServerId")).longValue();

           		tranz.begin();
				// On this path browse is at most zero, so with browse 0 the virtual-user cleanup
				// always runs; the creation steps that follow match the other single-user pages.
				if(lId == -1 || nBrowse == 0)
				{
					//remove any virtual user of the same name before adding the real one
	               	User.deleteAll(tranz,
	                       "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
                           User.getThreadUser().getActiveDomain(), 
                           (String) waf.get("name"),
                           Boolean.TRUE});        			 
				}

                User user = GlobalInjectService.getService(User.class);
                user.setDomainId(User.getThreadUser().getActiveDomainId());
				if(lId == -1)
				{
	                //internal users belong to the domain's internal authentication server
                    AuthServer as = AuthServer.findByDomainAndType(tranz,
                            User.getThreadUser().getActiveDomain(),
                            1);
                    if(as == null)
                    {
                       errors.add(ActionErrors.GLOBAL_ERROR,
                               new ActionError("errors.authserver.notfound"));
                       return "failed";
                    }
					// The user is tied to the resolved internal server object, while the external
					// branch stores only the checked id.
					user.setAuthServer(as);
				}
				else
				{
	                if(AuthServer.find(tranz, lId) == null)
	                {
	                   errors.add(ActionErrors.GLOBAL_ERROR,
	                           new ActionError("errors.authserver.notfound"));
	                   return "failed";
	                }
					user.setAuthServerId(lId);
				}
                user.setPreemptionLevel(((Integer)waf.get("preemptionLevel")).intValue());
                user.setName((String) waf.get("name"));
                user.save(tranz);
                
                if(lId == -1)
                {
                   IntAuthenticationEntry iae =
                      GlobalInjectService.getService(IntAuthenticationEntry.class);
                   iae.setUser(user);
                   // The password is taken from the form as entered; the checkbox values come
                   // next, and the remaining fields get fixed starting values.
                   iae.setPassword((String)waf.get("password"));

                   Boolean bExpiresNextLogin =(Boolean)waf.get("expiresNextLogin");
                   Boolean bService =(Boolean)waf.get("service");
                   
                   // form expiresNextLogin
                   iae.setExpiresNextLogin(bExpiresNextLogin.booleanValue());

                   // from service
                   iae.setService(bService.booleanValue());;


                   iae.setDisabled(false);
                   iae.setExpiresNever(false);
                   iae.setLockoutCount(0);
                   iae.setLockoutTime(null);
                   iae.setPasswordReadonly(false);
                   iae.setAcctExpires(0);
                   iae.setExpirationDate(null);
                   iae.save(tranz);
                }

                //get the group order from the waf
                StringTokenizer st = new StringTokenizer((String)waf.get("userGroups"),",");

                // Only built-in groups (auth server id -1) that are found get a mapping; the
                // others are skipped silently.
                while(st.hasMoreTokens()) 
                {
                	long lGroupId = Long.parseLong(st.nextToken());
                	UserGroup ug = UserGroup.find(tranz,lGroupId);
                	{
                		if (ug != null && ug.getAuthServerId() == -1)
                		{
                	   	  UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
                	   	  ugm.setUser(user);
                	   	  ugm.setUserGroup(ug);
                	  	  ugm.save(tranz);
                		}
                	}
                }
                //add audit log entry; since we just added the user to a group
                //audit that in the same entry
                String szAdmin = User.getThreadUser().getName();
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                		    	AuditEvent.EVENT_USER_ADDED,
                		    	 szAdmin,
                		    	 new String[]{user.getName()});
             }
             catch (SQLException e) 
             {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.db"));
                tranz.setRollbackOnly();
                return "failed";
             }
             finally 
             {
               tranz.end();
             }
          }
          return super.navigate(szDir, request, waf, errors);

      }

      public String navigateMulti(String szDir,
			                      HttpServletRequest request,
			                      WizardActionForm waf,
			                      ActionErrors errors)
      {
		  String [] szNames = (String [])waf.get("multiname");
		  int nLength = szNames.length;
		  String [] aszErrors = new String[nLength];
		  String szUsername = null;
		  int nIndex = 0;
 		  // Only next creates users; any other direction leaves nIndex at 0 and returns "success",
 		  // which navigate never reaches because it handles non-next directions itself.
 		  if(szDir.equals(NAV_NEXT))
		  {              
		     try 
		     {
		    	tranz.begin();   	
		        long lId = ((Long)waf.get("authServerId")).longValue();
		        int nBrowse = ((Integer)waf.get("browse")).intValue();
		        for(int n = 0; n < nLength; n++)
		        {
		           szUsername = (String)waf.get("multiname",n);
		        	
		           // The availability check counts only real users, so a name held only by a
		           // virtual user is accepted, and that virtual user is deleted before the new one
		           // is saved.
		           if( User.count("m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
			                            User.getThreadUser().getActiveDomain(), 
			                            szUsername,
			                            Boolean.FALSE}) == 0)
		           {
		        	  //username does not exist in db
		           	  //delete any previous virtual user, that means no failure in check
	                  User.deleteAll(tranz,
                           "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
	                           User.getThreadUser().getActiveDomain(), 
	                           (String)waf.get("multiname",n),
	                           Boolean.TRUE});
	                                   
		           	  User user = GlobalInjectService.getService(User.class);
		              user.setDomainId(User.getThreadUser().getActiveDomainId());
		              //never a local user
		              if(AuthServer.find(tranz, lId) == null)
		              {
		          	    errors.add(ActionErrors.GLOBAL_ERROR,
		          	      new ActionError("errors.authserver.notfound"));
		          	    return "failed";
		              }
	                  user.setAuthServerId(lId);
	                  user.setPreemptionLevel(((Integer)waf.get("preemptionLevel")).intValue());
	                  user.setName((String)waf.get("multiname",n));                  
	                  user.save(tranz);

		              //get the group order from the waf
		              StringTokenizer st = new StringTokenizer((String)waf.get("userGroups"),",");

		              while(st.hasMoreTokens()) 
		              {
		                 long lGroupId = Long.parseLong(st.nextToken());
		                 UserGroup ug = UserGroup.find(tranz,lGroupId);
		                 {
		                   if (ug != null && ug.getAuthServerId() == -1)
		                   {
		                	  UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
		                	  ugm.setUser(user);
		                	  ugm.setUserGroup(ug);
		                      ugm.save(tranz);
		                   }
		                 }
		              }
					  //add audit log entry; since we just added the user to a group
					  //audit that in the same entry
		              String szAdmin = User.getThreadUser().getName();
		              AuditLogService.log(User.getThreadUser().getActiveDomain(),
		                     				    	 AuditEvent.EVENT_USER_ADDED,
		                     				    	 szAdmin,
		                     				    	 new String[]{user.getName()});
		           }
		           else
		           {
		        	   //error on username entry
		        	   aszErrors[nIndex] = szUsername; 
		        	   nIndex++;
		           }
		        }
		     } 
		     catch (SQLException e) 
		     {
		         errors.add(ActionErrors.GLOBAL_ERROR,
		                 new ActionError("errors.db"));
		         tranz.setRollbackOnly();
		         return "failed";
		     }
		     finally {
		         tranz.end();
		     }		     
		  }
		  // This method reports "success" rather than "multiSuccess"; navigate converts any result
		  // other than "failed" into "multiSuccess".
		  if(nIndex == 0)
		  {
			  return "success";
		  }
	      // As in the other batch methods, one heading error is followed by one error per rejected
	      // name, and the accepted names stay saved in the ended transaction.
	      errors.add(ActionErrors.GLOBAL_ERROR,
	    		   	  new ActionError("users.addwizard.failed.multi.text"));
	      for(int i = 0; i < nIndex; i++)
	      {
	    	  errors.add(ActionErrors.GLOBAL_ERROR,
		    		   	new ActionError("users.addwizard.failed.names.text", aszErrors[i]));	    		 
	      }
	      return "failed";
      }
   }
}
