<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 The page of a DSView action of the units-devices area: a unit's settings, lists and overviews.
 The action completes first (its values and lists are read then). The mapping's input names:
   nav     its place in nav.xml, when the action sets no navLocation
   target  the request attribute holding the unit (or profile) the navigation is about
           (default unit; none for no target)
   res     the request attribute holding the navigation's resources (a port, a user ...)
   fields, attrs   as the frame's input page (the fields of the form, none without ?fields=; the
           attributes shown)
   picks   choices kept as one comma list in a field of the form (units-users/picks.jspf)
   fill    f:attr: the field f holds what the action left in the request attribute attr (a
           list: its items comma-joined, as the action reads them back)
   amp     the appliance fields of the form's amp: true for all, or a list of its properties
   table   the request attribute holding the list the action fills, with cols (else the
           action's viewColumns, else a row's keys), key (the row property a check box posts in
           oids), link (a row's link: action|param={property}...; see table.jspf), ops (the
           values of the form's action its buttons post) and add (the wizard that adds a row)
   indexed an array property of the form and the field of each element to edit (name|field[|key|label], indexed.jspf)
   save    the key under which the page keeps its address, for an action that comes back to it
   submit=f:v   the Save button sets the form's field f to v first (f:a|b: a button each, labels key ops.<v>)
   links   buttons to those pages (p1,p2; frame/links.jspf)
   complete=false  the action does not complete on this page (an input whose action completes
           only in the forward that answers its validated operation: the merge's progress)
--%><%@ include file="/WEB-INF/jsp/units-devices/rows.jspf" %><c:if test="${param.complete != 'false'}"><dsview:completeAction/></c:if><c:if test="${not empty param.save}"><c:set var="saveKey" value="${param.save}"/><dsview:locationSave key="\${saveKey}"/></c:if><c:set var="pageTitle"><bean:message key="title${fn:replace(mapping.path, '/', '.')}"/></c:set>
<c:set var="navLoc" value="${empty requestScope.navLocation ? param.nav : requestScope.navLocation}"/>
<c:if test="${param.target != 'none'}"><c:set var="navTarget" value="${requestScope[empty param.target ? 'unit' : param.target]}"/></c:if>
<c:if test="${not empty param.res}"><c:set var="navResources" value="${requestScope[param.res]}"/></c:if>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}" target="\${navTarget}" resources="\${navResources}">
<dsview:title><c:out value="${pageTitle}"/><c:if test="${not empty navTarget.name}"> &#8212; <c:out value="${navTarget.name}"/></c:if></dsview:title>
<div class="error"><dsview:errors/></div>
<%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %>
<%@ include file="/WEB-INF/jsp/frame/links.jspf" %>
<c:choose>
<c:when test="${not empty mapping.name}">
<c:choose><c:when test="${not empty param.fields}"><%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %></c:when>
<c:otherwise><% pageContext.setAttribute("fieldRows", new java.util.ArrayList()); %><c:set var="enctype" value="application/x-www-form-urlencoded"/></c:otherwise></c:choose>
<dsview:form action="\${mapping.path}" method="post" enctype="${enctype}">
<script type="text/javascript">
//<![CDATA[
// a tool of the unit's list that asks first (its reboot): the form's action, once confirmed
function toolConfirm(szMessage, szAction) {
  if (confirm(szMessage)) { document.forms[0].elements["action"].value = szAction; document.forms[0].submit(); }
}
//]]>
</script>
<c:if test="${not empty param.fill}"><%
    String[] aszFill = request.getParameter("fill").split(":");
    Object fill = request.getAttribute(aszFill[1]);
    if (fill != null) ((org.apache.struts.action.DynaActionForm) pageContext.findAttribute(org.apache.struts.taglib.html.Constants.BEAN_KEY)).set(aszFill[0],
        fill instanceof java.util.Collection ? org.apache.commons.lang.StringUtils.join((java.util.Collection) fill, ",") : String.valueOf(fill));
%></c:if>
<%@ include file="/WEB-INF/jsp/frame/fields.jspf" %>
<%@ include file="/WEB-INF/jsp/units-users/picks.jspf" %>
<%@ include file="/WEB-INF/jsp/units-devices/amp.jspf" %>
<%@ include file="/WEB-INF/jsp/units-devices/indexed.jspf" %>
<%@ include file="/WEB-INF/jsp/units-devices/table.jspf" %>
<c:if test="${not empty requestScope.connPower and requestScope.unit_control_td_power and not locked}"><%-- a target device's
 power connections (OverviewAction): the ticked ones in oids, switched by the form's action --%><input type="hidden" name="oids" value=""/>
<table class="list"><c:forEach var="pc" items="${requestScope.connPower}" varStatus="s"><tr><td><input type="checkbox" name="power" value="${pc.oid}"/></td>
<td><c:out value="${pc.userSideUnit.name}"/> <c:out value="${pc.userPort}"/></td><td><c:out value="${requestScope.powerStatus[s.index]}"/></td></tr></c:forEach></table>
<script type="text/javascript">
//<![CDATA[
function powerOperation(szAction) {
  var f = document.forms[0], boxes = f.elements["power"].length === undefined ? [f.elements["power"]] : f.elements["power"], sel = [];
  for (var i = 0; i < boxes.length; i++) { if (boxes[i].checked) { sel.push(boxes[i].value); } }
  f.elements["oids"].value = sel.join(",");
  f.elements["action"].value = szAction;
  f.submit();
}
//]]>
</script>
<c:forTokens var="op" items="POWER_ON,POWER_OFF,POWER_CYCLE" delims=","><dsview:button href="javascript:powerOperation('\${op}')"><bean:message key="ops.${op}"/></dsview:button> </c:forTokens></c:if>
<%
{
    // a Save button when the page has something to change
    boolean bEdit = pageContext.getAttribute("ampRows") != null || pageContext.getAttribute("indexedRows") != null
        || !((java.util.List) pageContext.getAttribute("pickRows")).isEmpty();
    for (java.util.Iterator it = ((java.util.List) pageContext.getAttribute("fieldRows")).iterator(); it.hasNext(); )
    {
        String szType = (String) ((java.util.Map) it.next()).get("type");
        bEdit |= !szType.equals("hidden") && !szType.equals("show") && !szType.equals("certificate");
    }
    pageContext.setAttribute("editable", Boolean.valueOf(bEdit));
}
%><c:if test="${editable and not locked}"><c:set var="submitSet" value="${fn:split(param.submit, ':')}"/><c:forEach var="submitValue" items="${fn:split(submitSet[1], '|')}"><c:set var="submitJs"><c:if test="${not empty param.submit}">document.forms[0].elements['${submitSet[0]}'].value = '${submitValue}'; </c:if></c:set>
<dsview:button href="javascript:\${submitJs}document.forms[0].submit()"><bean:message key="${fn:contains(param.submit, '|') ? 'ops.' : 'frame.button.'}${fn:contains(param.submit, '|') ? submitValue : 'submit'}"/></dsview:button></c:forEach></c:if>
</dsview:form>
</c:when>
<c:otherwise><%@ include file="/WEB-INF/jsp/units-devices/table.jspf" %></c:otherwise>
</c:choose>
</dsview:navigation>
</body>
</html>
