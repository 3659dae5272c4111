/*
 * Serves the XML-over-HTTP requests that read and change the access rights that users and user
 * groups (the sources) hold on units and unit groups (the targets) in the current user's domain.
 * request picks one of three handlers from the requestType child. Each handler checks the thread
 * user's domain rights, resolves the comma-separated source oids with getSelectedAuthGroups, and
 * then works through the AuthorizerInterface for the thread user's domain. The read handlers turn
 * rights into state strings with RightsHelper and return a new document. The update handler turns
 * per-target state strings back into Rights, stores them per source, and then writes one audit
 * event for the targets it changed.
 */
package com.valtarex.dsview.server.xmlhttp.users.user;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.servlet.XmlHttpServlet;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All members are static and keep no state between calls, so each request works only on its own
 * parameters and the thread user.
 */
public class UserRights {

	private static final String TRACE_CONTEXT = "UserRights";

	/**
	 * Child element names read from and echoed into the request and response documents; every
	 * response repeats requestType and the oid lists it was given.
	 */
	public static final String KEY_REQUEST_TYPE = "requestType";
	public static final String KEY_SOURCE_OIDS = "sourceOids";
	public static final String KEY_TARGET_OIDS = "targetOids";
	public static final String KEY_REMOVED_TARGET_OIDS = "removedTargetOids";

	/**
	 * Values of the requestType child that request dispatches on; the match is exact and
	 * case-sensitive through String.equals.
	 */
	public static final String GET_RIGHTS_REQUEST_TYPE = "getRights";
	public static final String GET_AVAILABLE_TARGETS_REQUEST_TYPE = "getAvailableTargets";
	public static final String UPDATE_REQUEST_TYPE = "updateRights";

	// Returns Element or CredentialException if user does not have right or IOException if data in request
	// is incorrect
	public static Element request(Element eParams) throws CredentialException, IOException {
		// A null eParams skips dispatch and returns null rather than an error element; a missing
		// or unknown requestType throws IOException, so the caller sees a failure instead of an
		// empty result.
		Trace.logInfo(TRACE_CONTEXT, "Entering request()");
		String szRequestType = null;
		Element returnElement = null; // stays null when no parameters are passed

		if (eParams != null) {
			Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
			szRequestType = XmlHelper.getChildValue(eParams, KEY_REQUEST_TYPE);
			if (szRequestType != null && szRequestType.equals(GET_RIGHTS_REQUEST_TYPE)) {
				returnElement = UserRights.performGetRightsRequest(eParams);
			} else if (szRequestType != null && szRequestType.equals(GET_AVAILABLE_TARGETS_REQUEST_TYPE)) {
				returnElement = UserRights.performGetAvailableTargetsRequest(eParams);
			} else if (szRequestType != null && szRequestType.equals(UPDATE_REQUEST_TYPE)) {
				returnElement = UserRights.performUpdateRightsRequest(eParams);
			} else {
				Trace.logError(TRACE_CONTEXT, "Unsupported Request " + szRequestType);
				throw new IOException("Unsupported Request " + szRequestType);
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for request");
		return returnElement;
	}

	/*
	 * <root>
	 * 		<requestType>...</requestType>
	 * 		<sourceOids>...</sourceOids>
	 * 		<targetOids>...</targetOids> // optional
	 * </root>
	 */
	protected static Element performGetRightsRequest(Element eParams) throws CredentialException,
			IOException {
		// Flow: permission check, parse target oids, resolve sources, load saved and inherited
		// rights, build a rights-state string per target, then write target and source items into
		// a new document.
		Trace.logInfo(TRACE_CONTEXT, "Entering performGetRightsRequest()");

		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();

		try {
			User currentUser = User.getThreadUser();
			// Right 22 is checked on the thread user's domain rights; the CredentialException is
			// not caught below, so it leaves this method while SQL and request failures are turned
			// into error elements.
			if (currentUser == null || !currentUser.getDomainRights().hasRight(22)) {
				throw new CredentialException();
			}

			String szSelectedOids = null;
			String szTargetOids = null;

			if (eParams != null) {
				Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
				szSelectedOids = XmlHelper.getChildValue(eParams, KEY_SOURCE_OIDS);
				szTargetOids = XmlHelper.getChildValue(eParams, KEY_TARGET_OIDS);
			}

			Trace.logInfo(TRACE_CONTEXT, "Parsing target oids.");
			// A Set merges repeated oids, so "4,4,9" yields two targets; any token that is not a
			// long, such as "4,x", fails the whole request with IOException.
			Set sTargetOids = new HashSet();
			if (szTargetOids != null) {
				StringTokenizer st = new StringTokenizer(szTargetOids, ",");
				while (st.hasMoreTokens()) {
					try {
						Long lTargetOid = Long.valueOf(st.nextToken());
						sTargetOids.add(lTargetOid);
					} catch (NumberFormatException nfException) {
						Trace.logError(TRACE_CONTEXT, "Invalid Target Oid Specified " + szTargetOids);
						throw new IOException("Invalid Target Oid Specified " + szTargetOids);
					}
				}
			} else {
				// No targetOids child becomes "" so the echoed value is never null; it also leaves
				// sTargetOids empty, which selects the all-targets branch below.
				szTargetOids = "";
			}

			Trace.logInfo(TRACE_CONTEXT, "Getting User/User Group Information");
			long lDomainId = User.getThreadUser().getDomainId();
			AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(lDomainId);
			Collection userCollection = null;

			// An empty result has two causes, told apart below: nothing was sent, or none of the
			// sent oids matched a user or user group.
			userCollection = getSelectedAuthGroups(szSelectedOids);
			if (userCollection.size() == 0) {
				Trace.logError(TRACE_CONTEXT, "No Auth Groups specified/found");
				if (szSelectedOids == null) {
					szSelectedOids = "";
				}
				szSelectedOids = szSelectedOids.trim();
				if (szSelectedOids.length() <= 0) {
					return XmlHttpServlet.createXmlError(3, rb.getString("errors.rights.user.specify"), null);
				} else {
					return XmlHttpServlet.createXmlError(3, rb.getString("errors.user.notfound"), null);
				}
			}
			AuthorizationGroup[] aAuthGroups = new AuthorizationGroup[userCollection.size()];
			// The copy relies on every element of the collection being an AuthorizationGroup;
			// getSelectedAuthGroups only adds User and UserGroup objects.
			System.arraycopy(userCollection.toArray(), 0, aAuthGroups, 0, userCollection.size());

			Trace.logInfo(TRACE_CONTEXT, "Getting Rights");
			// Both maps are keyed by target oid, and each value maps an authorization group to its
			// Rights; the inherited map is only consulted for allow and deny states.
			Map mGroupMapRights = ai.getGroupRights(aAuthGroups);
			Map mGroupMapRightsInherited = ai.getGroupRightsInherited(aAuthGroups);

			Map hmTargets = new HashMap(); // key should be Long oid
			Map hmTargetAvailableRights = new HashMap(); // key should be Long oid.
			Map hmTargetRightStates = new HashMap();
			String szEmptyRightsString = RightsHelper.getEmptyRightsString();
			// An empty target set means "every target with saved rights for these sources", taken
			// from the keys of mGroupMapRights rather than from the domain.
			if (sTargetOids.isEmpty()) {
				Trace.logInfo(TRACE_CONTEXT, "Determining Rights for all Targets");
				// a user may not have rights to all targets.  we need rights for the user for all targets.
				// assume by default if not set that neither allowed nor denied nor inherit is set.  this will
				// produce an empty rights string for those rights - to tell the user the rights are
				// NOT assigned.  
				Trace.logInfo(TRACE_CONTEXT, "Adding empty rights as needed since not saved.");
				// For each target map, adds an empty Rights for any selected source missing from
				// it, matched by oid, so the state strings cover every source; this writes into
				// the maps returned by getGroupRights.
				for (int nIdx = 0; nIdx < aAuthGroups.length; nIdx++) {
					AuthorizationGroup grp = aAuthGroups[nIdx];
					long lAuthGrpOid = grp.getOid();
					Iterator iterGroupRights = mGroupMapRights.entrySet().iterator();
					while (iterGroupRights.hasNext()) {
						Map.Entry rightsEntry = (Map.Entry) iterGroupRights.next();
						HashMap hmGroupRights = (HashMap) rightsEntry.getValue();
						boolean bFoundAuthGroup = false;
						Iterator iter = hmGroupRights.keySet().iterator();
						while (iter.hasNext()) {
							AuthorizationGroup grpFromMap = (AuthorizationGroup) iter.next();
							if (grpFromMap.getOid() == lAuthGrpOid) {
								bFoundAuthGroup = true;
								break;
							}
						}
						if (!bFoundAuthGroup) {
							Rights rights = new Rights();
							hmGroupRights.put(grp, rights);
						}
					}
				}
				Trace.logInfo(TRACE_CONTEXT, "Determining Rights strings for all targets");
				// Targets whose oid no longer resolves to an AuthorizationTarget are left out of
				// every result map and so out of the response.
				Iterator iter = mGroupMapRights.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry me = (Map.Entry) iter.next();
					Long lTargetOid = (Long) me.getKey();
					Map mUserRights = (Map) me.getValue();
					AuthorizationTarget atgt = AuthorizerHelper.getAuthorizationTarget(lTargetOid);
					if (atgt != null) {
						hmTargets.put(lTargetOid, atgt);
						hmTargetAvailableRights.put(lTargetOid, getAccessRightsToDisplay(atgt));
						String szAllowStates = RightsHelper.getRightStates(0, mUserRights);
						String szDenyStates = RightsHelper.getRightStates(1, mUserRights);
						String szInheritStates = RightsHelper.getRightStates(2, mUserRights);

						// With no inherited entry for the target, both inherited segments keep the
						// empty rights string, so the five-segment layout stays the same.
						Map mUserRightsInherited = (Map) mGroupMapRightsInherited.get(lTargetOid);
						String szAllowInherited = szEmptyRightsString;
						String szDenyInherited = szEmptyRightsString;
						if (mUserRightsInherited != null) {
							szAllowInherited = RightsHelper.getRightStates(0,
									mUserRightsInherited);
							szDenyInherited = RightsHelper.getRightStates(1,
									mUserRightsInherited);
						}

						// The state string is the five segments in a fixed order: allow, deny,
						// inherit, allow inherited, deny inherited; the client must split it in
						// that order.
						hmTargetRightStates.put(lTargetOid, new StringBuffer().append(szAllowStates).append(
								szDenyStates).append(szInheritStates).append(szAllowInherited).append(
								szDenyInherited).toString());
					}
				}
				Trace.logInfo(TRACE_CONTEXT, "Done determining Rights strings for all targets");
			} else {
				Trace.logInfo(TRACE_CONTEXT, "Determining Rights for specified Targets");

				// Default rights for every source, used for targets without saved rights
				HashMap mDefaultRights = new HashMap();
				// Every source gets a fresh Rights here, so a target with no saved rights still
				// produces states for each selected source.
				Iterator iter = userCollection.iterator();
				while (iter.hasNext()) {
					DbBean bean = (DbBean) iter.next();
					mDefaultRights.put(bean, new Rights());
				}

				Iterator iterTargets = sTargetOids.iterator();
				while (iterTargets.hasNext()) {
					// Only the requested oids are reported, whether or not they have saved rights;
					// an oid that does not resolve to a target is skipped.
					Long lTargetOid = (Long) iterTargets.next();
					AuthorizationTarget atgt = AuthorizerHelper.getAuthorizationTarget(lTargetOid);
					if (atgt != null) {
						// All five segments start empty so that an absent rights or inherited map
						// still yields a full-length string.
						String szAllowStates = new String(szEmptyRightsString);
						String szDenyStates = new String(szEmptyRightsString);
						String szInheritStates = new String(szEmptyRightsString);
						String szAllowInherited = new String(szEmptyRightsString);
						String szDenyInherited = new String(szEmptyRightsString);

						hmTargets.put(lTargetOid, atgt);
						hmTargetAvailableRights.put(lTargetOid, getAccessRightsToDisplay(atgt));
						Map mUserRights = (Map) mGroupMapRights.get(lTargetOid);
						if (mUserRights != null) {
							szAllowStates = RightsHelper.getRightStates(0, mUserRights);
							szDenyStates = RightsHelper.getRightStates(1, mUserRights);
							szInheritStates = RightsHelper.getRightStates(2, mUserRights);
							Map mUserRightsInherited = (Map) mGroupMapRightsInherited.get(lTargetOid);
							if (mUserRightsInherited != null) {
								szAllowInherited = RightsHelper.getRightStates(0,
										mUserRightsInherited);
								szDenyInherited = RightsHelper.getRightStates(1,
										mUserRightsInherited);
							}
						} else {
							// No saved rights for this target: use the default rights
							szAllowStates = RightsHelper.getRightStatesForAddedObjects(0,
									mDefaultRights);
							// getRightStatesForAddedObjects is used for targets that have no saved
							// rights; the inherited segments stay empty in that case.
							szDenyStates = RightsHelper.getRightStatesForAddedObjects(1,
									mDefaultRights);
							szInheritStates = RightsHelper.getRightStatesForAddedObjects(2,
									mDefaultRights);
						}

						hmTargetRightStates.put(lTargetOid, new StringBuffer().append(szAllowStates).append(
								szDenyStates).append(szInheritStates).append(szAllowInherited).append(
								szDenyInherited).toString());
					}
				}
				Trace.logInfo(TRACE_CONTEXT, "Done determining Rights strings for specified targets");
			}

			/*
			 <root>
			 	<target>
			 		<items>
			 			<item>
			 				<name>...</name>
			 				<oid>...</oid>
			 				<type>...</type>
			 				<availableRights>,0,2,3,4,5,8,10,12,14</availableRights>
			 				<rightStates>...</rightStates> // Allowed Denied Inherit Allowed Inherited Denied Inherited
			 			</item>
			 		</items>
			 	</target>
			 	<source>
			 		<items>
			 			<item>
			 				<name>...</name>
			 				<oid>...</oid>
			 				<type>...</type>
			 			</item>
			 		</items>
			 	</source>
			 	<requestType>getRights</requestType>
			 	<sourceOids>...</sourceOids>
			 	<targetOids>...</targetOids>
			 </root>
			 */

			Map map = hmTargets;

			Trace.logInfo(TRACE_CONTEXT, "Create blank XML document");
			Document doc = XmlHelper.createDocument("root");
			Element elementRoot = doc.getDocumentElement();
			Element elementTarget = XmlHelper.createChildElement(elementRoot, "target");
			Element elementTargetItems = XmlHelper.createChildElement(elementTarget, "items");
			Element elementSource = XmlHelper.createChildElement(elementRoot, "source");
			Element elementSourceItems = XmlHelper.createChildElement(elementSource, "items");

			XmlHelper.createChildValue(elementRoot, KEY_REQUEST_TYPE, GET_RIGHTS_REQUEST_TYPE);
			// szSelectedOids is echoed as received; szTargetOids is echoed as received or as ""
			// when absent.
			XmlHelper.createChildValue(elementRoot, KEY_SOURCE_OIDS, szSelectedOids);
			XmlHelper.createChildValue(elementRoot, KEY_TARGET_OIDS, szTargetOids);

			Trace.logInfo(TRACE_CONTEXT, "Processing Sources " + userCollection.size());
			Iterator iter = userCollection.iterator();
			while (iter.hasNext()) {
				DbBean bean = (DbBean) iter.next();
				// Only User and UserGroup sources become items; anything else is logged and left
				// out.
				if (bean instanceof User) {
					User user = (User) bean;
					Element elementItem = XmlHelper.createChildElement(elementSourceItems, "item");
					XmlHelper.createChildValue(elementItem, "name", user.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(user.getOid()));
					XmlHelper.createChildValue(elementItem, "type", "User");
				} else if (bean instanceof UserGroup) {
					UserGroup ug = (UserGroup) bean;
					Element elementItem = XmlHelper.createChildElement(elementSourceItems, "item");
					XmlHelper.createChildValue(elementItem, "name", ug.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(ug.getOid()));
					XmlHelper.createChildValue(elementItem, "type", "UserGroup");
				} else {
					Trace.logError(TRACE_CONTEXT, "Unexpected Source " + bean);
				}
			}

			Trace.logInfo(TRACE_CONTEXT, "Processing Targets " + hmTargets.size());
			Iterator iter1 = map.entrySet().iterator();
			while (iter1.hasNext()) {
				Map.Entry me = (Map.Entry) iter1.next();
				Long lTargetOid = (Long) me.getKey();
				AuthorizationTarget atgt = (AuthorizationTarget) me.getValue();

				// Both lookups use the same oid key as hmTargets, so every target written here has
				// an available-rights and a state entry.
				String szAvailableRights = (String) hmTargetAvailableRights.get(lTargetOid);
				String szStates = (String) hmTargetRightStates.get(lTargetOid);
				// Only Unit and UnitGroup targets are written; other target types are logged and
				// omitted, even though their strings were built above.
				if (atgt instanceof Unit) {
					Element elementItem = XmlHelper.createChildElement(elementTargetItems, "item");
					XmlHelper.createChildValue(elementItem, "name", atgt.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(lTargetOid.longValue()));
					XmlHelper.createChildValue(elementItem, "type", "Unit");
					XmlHelper.createChildValue(elementItem, "availableRights", szAvailableRights);
					XmlHelper.createChildValue(elementItem, "rightStates", szStates);
				} else if (atgt instanceof UnitGroup) {
					Element elementItem = XmlHelper.createChildElement(elementTargetItems, "item");
					XmlHelper.createChildValue(elementItem, "name", atgt.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(lTargetOid.longValue()));
					XmlHelper.createChildValue(elementItem, "type", "UnitGroup");
					XmlHelper.createChildValue(elementItem, "availableRights", szAvailableRights);
					XmlHelper.createChildValue(elementItem, "rightStates", szStates);
				} else {
					Trace.logError(TRACE_CONTEXT, "Unexpected Target " + atgt);
				}
			}

			Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for GetRights Request");
			return doc.getDocumentElement();

		} catch (SQLException sqle) {
			Trace.logError(TRACE_CONTEXT, "SQL ERROR " + sqle.getMessage());
			// Error elements replace the document instead of throwing, so the caller gets a
			// localized message; code 3 is the same for every error path here.
			return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
		} catch (ExceptionRequestFailed erf) {
			Trace.logError(TRACE_CONTEXT, "Request Failed " + erf.getMessage());
			return XmlHttpServlet.createXmlError(3, rb.getString("errors.rights.user.target.get"), null);
		}
	}

	protected static Element performGetAvailableTargetsRequest(Element eParams) throws CredentialException,
			IOException {
		// Lists the units and unit groups that could still be added as targets for the selected
		// sources, and which of the given target oids are already assigned.
		Trace.logInfo(TRACE_CONTEXT, "Entering performGetAvailableTargetsRequest()");

		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();

		try {
			User currentUser = User.getThreadUser();
			// Same right 22 check as performGetRightsRequest; reading available targets needs no
			// more than reading rights.
			if (currentUser == null || !currentUser.getDomainRights().hasRight(22)) {
				throw new CredentialException();
			}

			String szSelectedOids = null;
			String szTargetOids = null;

			if (eParams != null) {
				Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
				szSelectedOids = XmlHelper.getChildValue(eParams, KEY_SOURCE_OIDS);
				szTargetOids = XmlHelper.getChildValue(eParams, KEY_TARGET_OIDS);
			}

			Trace.logInfo(TRACE_CONTEXT, "Parsing target oids.");
			// Same parsing rules as in performGetRightsRequest: duplicates merge, a non-numeric
			// token throws IOException, and an absent value is echoed as "".
			Set sTargetOids = new HashSet();
			if (szTargetOids != null) {
				StringTokenizer st = new StringTokenizer(szTargetOids, ",");
				while (st.hasMoreTokens()) {
					try {
						Long lTargetOid = Long.valueOf(st.nextToken());
						sTargetOids.add(lTargetOid);
					} catch (NumberFormatException nfException) {
						Trace.logError(TRACE_CONTEXT, "Invalid Target Oid Specified " + szTargetOids);
						throw new IOException("Invalid Target Oid Specified " + szTargetOids);
					}
				}
			} else {
				szTargetOids = "";
			}

			Trace.logInfo(TRACE_CONTEXT, "Getting User/User Group Information");
			long lDomainId = User.getThreadUser().getDomainId();
			AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(lDomainId);
			Collection userCollection = null;

			userCollection = getSelectedAuthGroups(szSelectedOids);
			// Same two error cases as the rights request: no sources given versus none found.
			if (userCollection.size() == 0) {
				Trace.logError(TRACE_CONTEXT, "No Auth Groups specified/found");
				if (szSelectedOids == null) {
					szSelectedOids = "";
				}
				szSelectedOids = szSelectedOids.trim();
				if (szSelectedOids.length() <= 0) {
					return XmlHttpServlet.createXmlError(3, rb.getString("errors.rights.user.specify"), null);
				} else {
					return XmlHttpServlet.createXmlError(3, rb.getString("errors.user.notfound"), null);
				}
			}
			AuthorizationGroup[] aAuthGroups = new AuthorizationGroup[userCollection.size()];
			System.arraycopy(userCollection.toArray(), 0, aAuthGroups, 0, userCollection.size());

			Trace.logInfo(TRACE_CONTEXT, "Getting Rights");
			// Only saved rights are needed here; inherited rights play no part in choosing
			// available targets.
			Map mGroupMapRights = ai.getGroupRights(aAuthGroups);

			// Targets where some source's saved Rights has no bits set are removed from both the
			// available list and the assigned list.
			Set sImplicitIncludes = getImplicitIncludes(mGroupMapRights);

			// Available targets exclude implicit includes and the targets already selected, so the
			// client is not offered a target twice.
			Map mapAvailableAuthTargets = getAvailableAuthTargets(sImplicitIncludes, sTargetOids);
			String szAssignedTargets = getAssignedAuthTargets(sImplicitIncludes, sTargetOids);

			//	Create XmlDocument to return.
			/*
			 <root>
			 	<availableTarget>
			 		<items>
			 			<item>
			 				<name>...</name>
			 				<oid>...</oid>
			 				<type>...</type>
			 			</item>
			 		</items>
			 	</availableTarget>
			 	<source>
			 		<items>
			 			<item>
			 				<name>...</name>
			 				<oid>...</oid>
			 				<type>...</type>
			 			</item>
			 		</items>
			 	</source>
			 	<requestType>getAvailableTargets</requestType>
			 	<sourceOids>...</sourceOids>
			 	<targetOids>...</targetOids>
			 	<assignedTargetOids>...</assignedTargetOids> <!-- selected targets that are not implicit includes -->
			 </root>
			 */

			Trace.logInfo(TRACE_CONTEXT, "Create blank XML document");
			Document doc = XmlHelper.createDocument("root");
			Element elementRoot = doc.getDocumentElement();
			Element elementAvailableTarget = XmlHelper.createChildElement(elementRoot, "availableTarget");
			Element elementAvailableTargetItems = XmlHelper.createChildElement(elementAvailableTarget, "items");
			Element elementSource = XmlHelper.createChildElement(elementRoot, "source");
			Element elementSourceItems = XmlHelper.createChildElement(elementSource, "items");

			XmlHelper.createChildValue(elementRoot, KEY_REQUEST_TYPE, GET_AVAILABLE_TARGETS_REQUEST_TYPE);
			XmlHelper.createChildValue(elementRoot, KEY_SOURCE_OIDS, szSelectedOids);
			XmlHelper.createChildValue(elementRoot, KEY_TARGET_OIDS, szTargetOids);
			// assignedTargetOids is the selected targets minus implicit includes, comma-separated,
			// with no order guaranteed because it comes from a HashSet.
			XmlHelper.createChildValue(elementRoot, "assignedTargetOids", szAssignedTargets);

			Trace.logInfo(TRACE_CONTEXT, "Processing Sources  " + userCollection.size());
			Iterator iter = userCollection.iterator();
			while (iter.hasNext()) {
				DbBean bean = (DbBean) iter.next();
				if (bean instanceof User) {
					User user = (User) bean;
					Element elementItem = XmlHelper.createChildElement(elementSourceItems, "item");
					XmlHelper.createChildValue(elementItem, "name", user.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(user.getOid()));
					XmlHelper.createChildValue(elementItem, "type", "User");
				} else if (bean instanceof UserGroup) {
					UserGroup ug = (UserGroup) bean;
					Element elementItem = XmlHelper.createChildElement(elementSourceItems, "item");
					XmlHelper.createChildValue(elementItem, "name", ug.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(ug.getOid()));
					XmlHelper.createChildValue(elementItem, "type", "UserGroup");
				} else {
					Trace.logError(TRACE_CONTEXT, "Unexpected Source " + bean);
				}
			}

			Trace.logInfo(TRACE_CONTEXT, "Processing Available Targets " + " " + mapAvailableAuthTargets.size());
			// The map's values are Unit or UnitGroup objects from getAvailableAuthTargets; the oid
			// is read from the bean rather than the key, and both hold the same value.
			Iterator iter1 = mapAvailableAuthTargets.entrySet().iterator();

			while (iter1.hasNext()) {
				Map.Entry me = (Map.Entry) iter1.next();
				Long lTargetOid = (Long) me.getKey();
				DbBean bean = (DbBean) me.getValue();
				if (bean instanceof Unit) {
					Unit unit = (Unit) bean;
					Element elementItem = XmlHelper.createChildElement(elementAvailableTargetItems, "item");
					XmlHelper.createChildValue(elementItem, "name", unit.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(unit.getOid()));
					XmlHelper.createChildValue(elementItem, "type", "Unit");
				} else if (bean instanceof UnitGroup) {
					UnitGroup ug = (UnitGroup) bean;
					Element elementItem = XmlHelper.createChildElement(elementAvailableTargetItems, "item");
					XmlHelper.createChildValue(elementItem, "name", ug.getName());
					XmlHelper.createChildValue(elementItem, "oid", String.valueOf(ug.getOid()));
					XmlHelper.createChildValue(elementItem, "type", "UnitGroup");
				} else {
					Trace.logError(TRACE_CONTEXT, "Unexpected Target " + bean);
				}
			}

			Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with access rights");
			return doc.getDocumentElement();

		} catch (SQLException sqle) {
			Trace.logError(TRACE_CONTEXT, "SQL ERROR " + sqle.getMessage());
			// SQL errors and failed authorizer calls map to the same error keys as the rights
			// request.
			return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
		} catch (ExceptionRequestFailed erf) {
			Trace.logError(TRACE_CONTEXT, "Request Failed " + erf.getMessage());
			return XmlHttpServlet.createXmlError(3, rb.getString("errors.rights.user.target.get"), null);
		}
	}

	/*
	 * <root>
	 * 		<target>
	 * 			<items>
	 * 				<item>
	 * 					<name>...</name>
	 * 					<oid>...</oid>
	 * 					<type>...</type>
	 * 					<rightStates>...</rightStates>	// Allowed Denied Inherit, 32 characters each
	 * 				</item>
	 * 			</items>
	 * 		</target>
	 * 		<requestType>...</requestType>
	 * 		<sourceOids>...</sourceOids> 
	 * 		<removedTargetOids>..</removedTargetOids>	<!-- comma separated oids -->
	 * </root>
	 * 
	 * Targets listed in removedTargetOids get empty rights for every source and are skipped
	 * when the rights from the target items are assigned.
	 */
	protected static Element performUpdateRightsRequest(Element eParams) throws CredentialException, IOException {
		// Flow: permission check, read target states and removed oids, then for each source set
		// the rights on each listed target and clear the rights on each removed target, then audit
		// once.
		Trace.logInfo(TRACE_CONTEXT, "Entering performUpdateRightsRequest()");

		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();

		try {
			User currentUser = User.getThreadUser();
			// Updating requires right 21, a different right from the two read requests.
			if (currentUser == null || !currentUser.getDomainRights().hasRight(21)) {
				throw new CredentialException();
			}

			String szSelectedOids = null;
			String szRemovedTargetOids = null;
			Map mTargetRights = null;

			if (eParams != null) {
				Trace.logInfo(TRACE_CONTEXT, "Parameters were passed.");
				szSelectedOids = XmlHelper.getChildValue(eParams, KEY_SOURCE_OIDS);
				szRemovedTargetOids = XmlHelper.getChildValue(eParams, KEY_REMOVED_TARGET_OIDS);

				// Keys of the returned map are oid strings and values are the raw rightStates
				// strings; they are only parsed inside the loop below.
				mTargetRights = getTargetRightsFromXml(eParams);
			}

			Trace.logInfo(TRACE_CONTEXT, "Getting User/User Group Information");
			long lDomainId = User.getThreadUser().getDomainId();
			AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(lDomainId);
			Collection userCollection = null;

			userCollection = getSelectedAuthGroups(szSelectedOids);
			if (userCollection.size() == 0) {
				Trace.logError(TRACE_CONTEXT, "No Auth Groups specified/found");
				if (szSelectedOids == null) {
					szSelectedOids = "";
				}
				szSelectedOids = szSelectedOids.trim();
				if (szSelectedOids.length() <= 0) {
					return XmlHttpServlet.createXmlError(3, rb.getString("errors.rights.user.specify"), null);
				} else {
					return XmlHttpServlet.createXmlError(3, rb.getString("errors.user.notfound"), null);
				}
			}

			Trace.logInfo(TRACE_CONTEXT, "Parsing removed target oids.");
			// Removed oids are parsed after the sources are resolved, so a bad token here throws
			// IOException only after the source lookup has passed.
			Set sRemovedTargetOids = new HashSet();
			if (szRemovedTargetOids != null) {
				StringTokenizer st = new StringTokenizer(szRemovedTargetOids, ",");
				while (st.hasMoreTokens()) {
					try {
						Long lTargetOid = Long.valueOf(st.nextToken());
						sRemovedTargetOids.add(lTargetOid);
					} catch (NumberFormatException nfException) {
						Trace.logError(TRACE_CONTEXT, "Invalid Removed Target Oid Specified " + szRemovedTargetOids);
						throw new IOException("Invalid Removed Target Oid Specified " + szRemovedTargetOids);
					}
				}
			} else {
				szRemovedTargetOids = "";
			}

			// Collects each target changed successfully for any source, feeding the audit entry;
			// contains keeps a target from being added twice when several sources touch it.
			List listAuthTargets = new ArrayList();

			// Assign the rights separately for each selected user / user group. With more than one
			// source, indeterminate states keep the current rights of that source.
			Iterator iterUser = userCollection.iterator();
			while (iterUser.hasNext()) {
				// Rights are set one source at a time, so each source is written separately for
				// every target.
				AuthorizationGroup grp = (AuthorizationGroup) iterUser.next();
				AuthorizationGroup[] grps = new AuthorizationGroup[1];
				grps[0] = grp;

				Trace.logInfo(TRACE_CONTEXT, "Assigning Rights for User/User Group " + grp.getName() + " to "
						+ mTargetRights.size() + " targets.");
				Iterator iterTargets = mTargetRights.entrySet().iterator();
				while (iterTargets.hasNext()) {
					Map.Entry me = (Map.Entry) iterTargets.next();
					// Long.valueOf throws NumberFormatException for a non-numeric oid; it is
					// neither caught here nor turned into an error element.
					Long lAuthTargetOid = Long.valueOf((String) me.getKey());
					String szAccessRights = (String) me.getValue();
					// A target listed both as an item and as removed gets only the removal,
					// because the item is skipped here and cleared in the loop below.
					if (sRemovedTargetOids.contains(lAuthTargetOid)) {
						// Removed targets are handled below.
						continue;
					}
					// The string must hold at least 96 characters: allow, deny and inherit states
					// of 32 rights each; a shorter one makes substring throw
					// StringIndexOutOfBoundsException.
					String szAllowedRights = szAccessRights.substring(0, 32);
					String szDeniedRights = szAccessRights.substring(32, 64);
					String szInheritedRights = szAccessRights.substring(64, 96);

					AuthorizationTarget aTgt = AuthorizerHelper.getAuthorizationTarget(lAuthTargetOid);
					if (aTgt != null) {
						AuthorizationTarget[] authTargets = { aTgt };
						Rights rightsCurrent = null;

						// With several sources and any state character other than T/F, the
						// source's current rights are loaded so that getUpdatedAccessRights leaves
						// those positions as they are; otherwise a fresh Rights is used. Example:
						// two sources and "?" at position 5 of the allowed segment — each source
						// keeps its own allow flag for right 5.
						if (userCollection.size() > 1 && anyRightsIndeterminate(szAccessRights)) {
							rightsCurrent = ai.getRights(grps, aTgt);
						} else {
							rightsCurrent = new Rights();
						}

						// The supported rights decide which positions take the sent states;
						// getUpdatedAccessRights resets the rest to inherited.
						Set setRightsToAuthTarget = aTgt.getSupportedRights();
						Rights rightsNew = getUpdatedAccessRights(rightsCurrent, szAllowedRights, szDeniedRights,
								szInheritedRights, aTgt, setRightsToAuthTarget);
						try {
							ai.setRights(grp, aTgt, rightsNew);
							if (!listAuthTargets.contains(aTgt)) {
								listAuthTargets.add(aTgt);
							}
						} catch (ExceptionRequestFailed erf) {
							Trace.logError(TRACE_CONTEXT, "Unable to assign access rights to user " + grp.getName(),
									erf);
							// Returning here stops all further sources and targets and skips the
							// audit call, so changes already stored for earlier targets are not
							// logged.
							return XmlHttpServlet.createXmlError(3, rb.getString("errors.rights.user.target.save"), null);
						}
					}
				}

				Trace.logInfo(TRACE_CONTEXT, "Removing Rights from User/User Group " + grp.getName() + " to "
						+ sRemovedTargetOids.size() + " targets.");
				// Now remove access rights from targets.
				Iterator iterRemoveTargets = sRemovedTargetOids.iterator();
				while (iterRemoveTargets.hasNext()) {
					// Each removed target is stored with a new, empty Rights for this source,
					// which is how its assignment is cleared.
					Long lAuthTargetOid = (Long) iterRemoveTargets.next();
					AuthorizationTarget aTgt = AuthorizerHelper.getAuthorizationTarget(lAuthTargetOid);
					if (aTgt != null) {
						try {
							Rights rights = new Rights();
							ai.setRights(grp, aTgt, rights);
							if (!listAuthTargets.contains(aTgt)) {
								listAuthTargets.add(aTgt);
							}
						} catch (ExceptionRequestFailed erf) {
							Trace.logError(TRACE_CONTEXT, "Unable to assign access rights to user " + grp.getName(),
									erf);
							return XmlHttpServlet.createXmlError(3, rb.getString("errors.rights.user.target.save"), null);
						}
					}
				}
			} // while (iterUser.hasNext())

			// Only update the audit log with those targets which were successfully modified.
			updateAuditEventLog(userCollection, listAuthTargets);

			Trace.logInfo(TRACE_CONTEXT, "Create blank XML document");
			Document doc = XmlHelper.createDocument("root");
			Element elementRoot = doc.getDocumentElement();

			// The reply has no target items; it only echoes the request type, the sources and the
			// removed oids, with "" when no removed oids were sent.
			XmlHelper.createChildValue(elementRoot, KEY_REQUEST_TYPE, UPDATE_REQUEST_TYPE);
			XmlHelper.createChildValue(elementRoot, KEY_SOURCE_OIDS, szSelectedOids);
			XmlHelper.createChildValue(elementRoot, KEY_REMOVED_TARGET_OIDS, szRemovedTargetOids);

			Trace.logInfo(TRACE_CONTEXT, "Returning XML Document with results for Update Request");
			return doc.getDocumentElement();
		} catch (SQLException sqle) {
			Trace.logError(TRACE_CONTEXT, "SQL ERROR " + sqle.getMessage());
			return XmlHttpServlet.createXmlError(3, rb.getString("errors.db"), null);
		}

	}

	// A target is an implicit include when at least one auth group's rights for it have no bits set.
	protected static Set getImplicitIncludes(Map mGroupMapRights) throws SQLException {
		// Example: target 7 maps source A to rights with bits set and source B to an empty Rights;
		// the empty one makes 7 an implicit include. A target whose group map is empty is not
		// included.
		Trace.logInfo(TRACE_CONTEXT, "Entering getImplicitIncludes()");

		Set implicitIncludes = new HashSet();

		// Keys are copied into the set exactly as they appear in the map, which callers compare
		// against Long oids.
		Iterator iter = mGroupMapRights.entrySet().iterator(); // key - authTarget oid.
		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			boolean bImplied = false;

			Iterator iterRights = ((Map) me.getValue()).values().iterator();
			// Stops at the first Rights with no bits set, since one such source is enough.
			while (iterRights.hasNext() && !bImplied) {
				Rights r = (Rights) iterRights.next();
				bImplied = !r.hasAnyBitsSet();
			}

			if (bImplied) {
				implicitIncludes.add(me.getKey());
			}
		}

		Trace.logInfo(TRACE_CONTEXT, "Leaving getImplicitIncludes()");
		return implicitIncludes;
	}

	/**
	 * Each token is looked up as a User first, then as a UserGroup; tokens that match neither are
	 * dropped silently, so a non-empty input can still give an empty list. Null or "" gives an
	 * empty list without lookups.
	 */
	protected static List getSelectedAuthGroups(String szOids) throws SQLException {
		ArrayList alAuthGroups = new ArrayList();
		if (szOids == null || szOids.length() == 0) {
			return alAuthGroups;
		}

		StringTokenizer st = new StringTokenizer(szOids, ",");
		while (st.hasMoreTokens()) {
			long lOid = Long.parseLong(st.nextToken()); // this can throw exception - need to figure out what to do
			// if an invalid chars are passed.
			User user = User.find(lOid);
			if (user != null) {
				alAuthGroups.add(user);
			} else {
				UserGroup ug = UserGroup.find(lOid);
				if (ug != null) {
					alAuthGroups.add(ug);
				}
			}
		}
		return alAuthGroups;
	}

	// Get the list of the rights - do not get their current setting.
	protected static String getAccessRightsToDisplay(AuthorizationTarget tgt) {
		// Produces the target's supported right numbers in ascending order, each preceded by a
		// comma; for example {5, 0, 2} becomes ",0,2,5".
		StringBuffer sb = new StringBuffer("");
		Set setRightsToAuthTarget = tgt.getSupportedRights();

		// A null or empty supported-rights set both give "", which getAvailableAuthTargets uses to
		// leave out units that have no rights to show.
		if (setRightsToAuthTarget == null) {
			return sb.toString();
		}

		// The TreeSet sorts the Integer rights so the output order does not depend on the set type
		// the target returns.
		TreeSet setRights = new TreeSet(setRightsToAuthTarget);
		Iterator iter = setRights.iterator();
		while (iter.hasNext()) {
			Integer nRight = (Integer) iter.next();
			sb.append(",").append(nRight.intValue());
		}
		return sb.toString();
	}

	protected static Map getAvailableAuthTargets(Set sImplicitIncludes, Set sTargetOids) throws SQLException {
		Trace.logInfo(TRACE_CONTEXT, "Entering getAvailableAuthTargets()");

		// Candidates come from the thread user's active domain: unit groups it owns and units in
		// it.
		Domain domain = User.getThreadUser().getActiveDomain();
		List listUnitGroups = UnitGroup.findAllByOwner(domain);
		HashMap hmAvailAuthTargets = new HashMap();

		Iterator iter = listUnitGroups.iterator();
		while (iter.hasNext()) {
			UnitGroup ug = (UnitGroup) iter.next();
			// Personal unit groups are never offered as targets.
			if (ug.isPersonal()) {
				continue;
			}
			Object key = new Long(ug.getOid());
			// The keys are Long so that contains matches the Long oids held in both sets.
			if (!sImplicitIncludes.contains(key) && !sTargetOids.contains(key)) {
				hmAvailAuthTargets.put(key, ug);
			}
		}

		listUnitGroups = Unit.findAllByDomain(domain);
		Iterator iter1 = listUnitGroups.iterator();
		while (iter1.hasNext()) {
			Unit u = (Unit) iter1.next();
			// Unmanaged units are skipped, and of the rest only those with at least one supported
			// right are added.
			if (u.isUnManaged()) {
				continue;
			}
			Object key = new Long(u.getOid());
			if (!sImplicitIncludes.contains(key) && !sTargetOids.contains(key)) {
				String szAccessRightsToDisplay = getAccessRightsToDisplay(u);
				if (szAccessRightsToDisplay != null && szAccessRightsToDisplay.length() > 0) {
					hmAvailAuthTargets.put(key, u);
				}
			}
		}

		Trace.logInfo(TRACE_CONTEXT, "Exiting getAvailableAuthTargets()");

		return hmAvailAuthTargets;
	}

	protected static String getAssignedAuthTargets(Set sImplicitIncludes, Set sTargetOids) {
		Trace.logInfo(TRACE_CONTEXT, "Entering getAssignedAuthTargets()");
		// The assigned targets is determined by compiling a list of all selected targets and removing any implicit includes.

		Set sAssignedTargets = new HashSet(sTargetOids);
		// Example: selected {4, 7, 9} and implicit {7} leave {4, 9}, joined as "4,9" or "9,4"; an
		// empty result gives "".
		sAssignedTargets.removeAll(sImplicitIncludes);

		StringBuffer sbAssignedTargets = new StringBuffer();

		if (!sAssignedTargets.isEmpty()) {
			Iterator iter = sAssignedTargets.iterator();
			while (iter.hasNext()) {
				Long lTargetOid = (Long) iter.next();
				// A comma goes before every oid except the first, so the string never starts or
				// ends with one.
				if (sbAssignedTargets.length() > 0) {
					sbAssignedTargets.append(",");
				}
				sbAssignedTargets.append(lTargetOid.longValue());
			}
		}

		Trace.logInfo(TRACE_CONTEXT, "Leaving getAssignedAuthTargets()");
		return sbAssignedTargets.toString();
	}

	protected static Map getTargetRightsFromXml(Element eParams) throws IOException {
		HashMap hmTargetRights = new HashMap();

		// A missing target or items element gives an empty map, so an update with only removed
		// oids still works.
		Element elementTarget = XmlHelper.getChildElement(eParams, "target");
		if (elementTarget == null) {
			Trace.logInfo(TRACE_CONTEXT, "No target in xml.");
			return hmTargetRights;
		}
		Element elementTargetItems = XmlHelper.getChildElement(elementTarget, "items");
		if (elementTargetItems == null) {
			Trace.logInfo(TRACE_CONTEXT, "No items in target of xml.");
			return hmTargetRights;
		}
		List targetItemList = XmlHelper.getChildElements(elementTargetItems, "item");
		Iterator iter = targetItemList.iterator();
		while (iter.hasNext()) {
			Element elementItem = (Element) iter.next();
			String szOid = XmlHelper.getChildValue(elementItem, "oid");
			String szRights = XmlHelper.getChildValue(elementItem, "rightStates");
			// Both oid and rightStates are required on every item; one incomplete item fails the
			// whole request with IOException before any rights are changed.
			if (szOid == null || szRights == null) {
				Trace.logError(TRACE_CONTEXT, "Invalid Data. oid and rightStates required for target item");
				throw new IOException("Invalid Data. oid and rightStates required for target item");
			}
			// A repeated oid keeps the rightStates of the last item, because put replaces the
			// earlier value.
			hmTargetRights.put(szOid, szRights);
		}

		return hmTargetRights;
	}

	// Any character other than T, F, t or f marks an indeterminate state.
	protected static boolean anyRightsIndeterminate(String szAccessRights) {
		// Scans the whole string, all three segments and any extra characters; an empty string
		// gives false.
		for (int i = 0; i < szAccessRights.length(); i++) {
			char cState = szAccessRights.charAt(i);
			switch (cState) {
				case 'T':
					break;
				case 'F':
					break;
				case 't':
					break;
				case 'f':
					break;
				default:
					return true;
			}
		}
		return false;
	}

	protected static Rights getUpdatedAccessRights(Rights rights, String szAllowedStates, String szDeniedStates,
			String szInheritedStates, AuthorizationTarget aGrp, Set setRightsToAuthTarget) {
		// rUpdated is the same object as rights, so the Rights passed in is changed in place and
		// also returned.
		Rights rUpdated = rights;
		Trace.logInfo(TRACE_CONTEXT, "getUpdatedAccessRights szAllowedStates=" + szAllowedStates);

		// Loops over the length of the allowed segment, which is 32 when called from
		// performUpdateRightsRequest, so rights 0 to 31 are handled.
		for (int nRight = 0; nRight < szAllowedStates.length(); nRight++) {
			if (setRightsToAuthTarget.contains(new Integer(nRight))) {
				char cState = szInheritedStates.charAt(nRight);
				// Inherited is checked first: T or t sets inherit and clears allow and deny, and
				// continue skips the deny and allow states for that right. Any character other
				// than T/F leaves the inherit flag as it was.
				switch (cState) {
					case 'T':
					case 't':
						rUpdated.setAllowFlag(nRight, false);
						rUpdated.setDenyFlag(nRight, false);
						rUpdated.setInheritFlag(nRight, true);
						continue;
					case 'F':
					case 'f':
						rUpdated.setInheritFlag(nRight, false);
						break;
				}

				cState = szDeniedStates.charAt(nRight);
				// Example for right 3 with inherited 'F', denied 'T' and allowed 'F': inherit is
				// cleared, deny set, allow cleared. A character other than T/F keeps the flag from
				// the incoming Rights.
				switch (cState) {
					case 'T':
					case 't':
						rUpdated.setAllowFlag(nRight, false);
						rUpdated.setDenyFlag(nRight, true);
						break;
					case 'F':
					case 'f':
						rUpdated.setDenyFlag(nRight, false);
						break;
				}

				cState = szAllowedStates.charAt(nRight);
				// Allowed is applied last, after denied.
				switch (cState) {
					case 'T':
					case 't':
						rUpdated.setAllowFlag(nRight, true);
						break;
					case 'F':
					case 'f':
						rUpdated.setAllowFlag(nRight, false);
						break;
				}
			} else {
				// Rights the target does not support are reset to inherited.
				rUpdated.setAllowFlag(nRight, false);
				rUpdated.setDenyFlag(nRight, false);
				rUpdated.setInheritFlag(nRight, true);
			}
		}
		return rUpdated;
	}

	protected static void updateAuditEventLog(Collection userCollection, List listAuthTargets) throws SQLException {
		Trace.logInfo(TRACE_CONTEXT, "Entering updateAuditEventLog()");

		// The audit event uses the thread user's domain and name.
		Domain domain = User.getThreadUser().getDomain();
		String szUser = User.getThreadUser().getName();

		StringBuffer sbAuthTargets = new StringBuffer("");
		Iterator iterAuthTargets = listAuthTargets.iterator();
		while (iterAuthTargets.hasNext()) {
			AuthorizationTarget aTgt = (AuthorizationTarget) iterAuthTargets.next();
			long lAuthTargetOid = aTgt.getOid();
			// Each target is looked up as a UnitGroup first, then as a Unit; if neither is found
			// no name is added, but the separator below is still written.
			UnitGroup ug = UnitGroup.find(lAuthTargetOid);
			if (ug == null) {
				Unit unit = Unit.find(lAuthTargetOid);
				if (unit != null) {
					sbAuthTargets.append(unit.getName());
				}
			} else {
				sbAuthTargets.append(ug.getName());
			}
			// Target names are separated by '\0' characters, with none after the last.
			if (iterAuthTargets.hasNext()) {
				sbAuthTargets.append('\0');
			}
		}

		StringBuffer sbObjects = new StringBuffer("");
		Iterator iterUsers = userCollection.iterator();
		while (iterUsers.hasNext()) {
			AuthorizationGroup ag = (AuthorizationGroup) iterUsers.next();
			// Each source name is followed by ", ", and a '\0' is added between entries.
			sbObjects.append(ag.getName()).append(", ");
			if (iterUsers.hasNext()) {
				sbObjects.append('\0');
			}
		}

		// No event is written when there were no sources or no successfully changed targets; the
		// parameters are the source names, then the target names.
		if (userCollection.size() > 0 && listAuthTargets.size() > 0) {
			AuditLogService.log(domain, AuditEvent.EVENT_ACCESS_CONTROL_MODIFIED, szUser, new String[] {
					sbObjects.toString(), sbAuthTargets.toString() });
		}
		Trace.logInfo(TRACE_CONTEXT, "Leaving updateAuditEventLog()");
	}
}
