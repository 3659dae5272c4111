<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 A page of the units and users area: the frame's input.jsp, or its wizard.jsp when the mapping's
 form is a wizard's, and what they lack for these pages (the forward's query string says which):
   tgt=attr     the navigation's target: the bean the action left in that request attribute (the
                nodes of one site, user, group... need it);
   save=key     the page is saved as the location "key" (an add page's action goes back to it);
   list=attr    a table of the rows the action left in that attribute (a list, or a map's
                values), with the columns cols=a,b (labels: key column.<name>; EL, so beans and
                maps alike), the first a link to link=path (+ the row's oid); each row can be
                checked, and acts=A,B posts the form's "action" A with the checked rows' oids
                (field "oids"; A:label: labelled by key units-users.action.label);
   links=p1,p2  buttons to those pages (labels: their titles; a path ending in "=" gets the view the
                action used, its request attribute customView);
   add=path     a button to the page that adds one (a path ending in "=" gets the target's oid); get=path a button to what the page made (a file);
   pick=f:attr  a field chosen from the choices the action left in an attribute; picks=f:attr
                several, posted as one comma list (picks.jspf);
   keep=f:attr  hidden fields f with the oid of the bean in that request attribute (the page's
                bean, where the form's own f holds another's), or the attribute itself (a list's
                buttons post them too);
   send=path    the form posts to that action instead of the page's own;
   submit=f:v   the form's submit button sets its field f to v first;
 An action that asks to go back (attributes redirect and returnUrl) sends the browser there.
   switches=p   the cascade switches of the wizard's map p, each with its name and type (switches.jspf);
   rights=true  the access rights of the users, groups or units the action chose (rights.jspf);
   fields, attrs, nav, action: as input.jsp and wizard.jsp.
 The action's completeAction runs first (lists are filled there), as a wizard page's action
 (action=true) runs before the page's attributes, fields and choices, which it may fill (action=last: after them,
 where the action goes on to its next step, which skips the rest of the page: an import's status line); in a progress control when the
 form posts an operation (op) of an element view (units), which reports its progress there. The server's own tags evaluate
 EL with JSTL 1.0, which knows no JSP 2 implicit objects: they get page variables. --%>
<c:choose><c:when test="${not empty param.op and not empty requestScope.elementView}"><dsview:progress><dsview:completeAction/></dsview:progress></c:when><c:otherwise><dsview:completeAction/></c:otherwise></c:choose>
<c:set var="saveKey" value="${param.save}"/><c:if test="${not empty saveKey}"><dsview:locationSave key="\${saveKey}"/></c:if>
<c:set var="titleKey" value="title${fn:replace(mapping.path, '/', '.')}"/>
<c:set var="pageTitle"><bean:message key="${titleKey}"/></c:set>
<c:set var="navLoc" value="${empty requestScope.navLocation ? param.nav : requestScope.navLocation}"/>
<c:set var="navTarget" value="${empty param.tgt ? null : requestScope[param.tgt]}"/>
<% pageContext.setAttribute("wizardForm", (request.getAttribute(org.apache.struts.Globals.MAPPING_KEY) == null) ? null
    : session.getAttribute(((org.apache.struts.action.ActionMapping) request.getAttribute(org.apache.struts.Globals.MAPPING_KEY)).getName()));
   if (!(pageContext.getAttribute("wizardForm") instanceof com.valtarex.dsview.server.action.WizardActionForm)) pageContext.removeAttribute("wizardForm"); %>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}" target="\${navTarget}">
<c:if test="${empty wizardForm}"><dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div></c:if>
<c:if test="${empty wizardForm}"><%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %></c:if>
<c:if test="${requestScope.redirect == true and not empty requestScope.returnUrl}"><p><a id="returnUrl" href="<c:out value='${requestScope.returnUrl}'/>"><bean:message key="units-users.button.return"/></a></p>
<script type="text/javascript">location.replace(document.getElementById("returnUrl").href);</script></c:if>
<c:set var="locked" value="${requestScope.readonly == true}"/>
<c:set var="addPath" value="${param.add}${fn:endsWith(param.add, '=') ? navTarget.oid : ''}${empty param.view ? '' : '?view='}${param.view}"/><c:if test="${not empty param.add and not locked}"><dsview:button href="\${ctx}\${addPath}"><bean:message key="units-users.button.add"/></dsview:button></c:if>
<%@ include file="/WEB-INF/jsp/frame/links.jspf" %>
<c:set var="getPath" value="${param.get}"/><c:if test="${not empty getPath}"><dsview:button href="\${ctx}\${getPath}"><bean:message key="units-users.button.get"/></dsview:button></c:if>
<c:set var="keptFields"><c:forEach var="k" items="${empty param.keep ? null : fn:split(param.keep, ',')}"><c:set var="keep" value="${fn:split(k, ':')}"/><c:set var="kept" value="${requestScope[keep[1]]}"/>
<input type="hidden" name="${keep[0]}" value="<c:out value='${kept.class.name == "java.lang.String" ? kept : kept.oid}'/>"/></c:forEach></c:set>
<c:if test="${not empty param.list}"><%@ include file="/WEB-INF/jsp/units-users/list.jspf" %></c:if>
<c:choose>
<c:when test="${not empty wizardForm}">
<c:set var="stepTitle"><bean:message key="${titleKey}.${wizardForm.pageName}"/></c:set>
<%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %>
<dsview:wizard action="\${mapping.path}" title="\${stepTitle}" method="post" enctype="${enctype}">
<c:if test="${param.action == 'true'}"><dsview:wizardAction/></c:if>
<div class="error"><dsview:errors/></div>
<%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %>
<c:if test="${not empty param.fields}"><%@ include file="/WEB-INF/jsp/frame/fields.jspf" %></c:if>
<%@ include file="/WEB-INF/jsp/units-users/picks.jspf" %>
<c:if test="${not empty param.switches}"><%@ include file="/WEB-INF/jsp/units-users/switches.jspf" %></c:if>
<c:if test="${param.action == 'last'}"><dsview:wizardAction/></c:if>
</dsview:wizard>
</c:when>
<c:when test="${not empty param.fields or not empty param.pick or not empty param.picks or not empty param.keep or param.rights == 'true'}">
<%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %>
<c:set var="formPath" value="${empty param.send ? mapping.path : param.send}"/>
<dsview:form action="\${formPath}" method="post" enctype="${enctype}">
<c:if test="${not empty param.fields}"><%@ include file="/WEB-INF/jsp/frame/fields.jspf" %></c:if>
<%@ include file="/WEB-INF/jsp/units-users/picks.jspf" %>
${keptFields}
<c:choose><c:when test="${param.rights == 'true'}"><%@ include file="/WEB-INF/jsp/units-users/rights.jspf" %></c:when>
<c:when test="${not locked}"><c:set var="submitJs"><c:if test="${not empty param.submit}"><c:set var="submitSet" value="${fn:split(param.submit, ':')}"/>f.elements.namedItem('${submitSet[0]}').value = '${submitSet[1]}'; </c:if></c:set>
<dsview:button href="javascript:var f = document.forms[document.forms.length - 1]; \${submitJs}f.submit()"><bean:message key="frame.button.submit"/></dsview:button></c:when></c:choose>
</dsview:form>
</c:when>
</c:choose>
</dsview:navigation>
</body>
</html>
