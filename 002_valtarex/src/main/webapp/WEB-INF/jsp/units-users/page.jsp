<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 A page of the units and users area, as the frame's input.jsp, and what it lacks for these pages
 (the forward's query string says which):
   tgt=attr     the navigation's target: the bean the action left in that request attribute (the
                nodes of one site, user, group... need it);
   save=key     the page is saved as the location "key" (an add page's action goes back to it);
   list=attr    a table of the rows the action left in that attribute (a list, or a map's
                values), with the columns cols=a,b (labels: key column.<name>; EL, so beans and
                maps alike), the first a link to link=path (+ the row's oid); each row can be
                checked, and acts=A,B posts the form's "action" A with the checked rows' oids
                (field "oids");
   add=path     a button to the page that adds one;
   fields, attrs, nav: as input.jsp.
 The action's completeAction runs first (lists are filled there). The server's own tags evaluate
 EL with JSTL 1.0, which knows no JSP 2 implicit objects: they get page variables. --%>
<dsview:completeAction/>
<c:set var="saveKey" value="${param.save}"/><c:if test="${not empty saveKey}"><dsview:locationSave key="\${saveKey}"/></c:if>
<c:set var="pageTitle"><bean:message key="title${fn:replace(mapping.path, '/', '.')}"/></c:set>
<c:set var="navLoc" value="${empty requestScope.navLocation ? param.nav : requestScope.navLocation}"/>
<c:set var="navTarget" value="${empty param.tgt ? null : requestScope[param.tgt]}"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}" target="\${navTarget}">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div>
<%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %>
<c:set var="locked" value="${requestScope.readonly == true}"/>
<c:set var="addPath" value="${param.add}"/><c:if test="${not empty addPath and not locked}"><dsview:button href="\${ctx}\${addPath}"><bean:message key="units-users.button.add"/></dsview:button></c:if>
<c:if test="${not empty param.list}">
<%
{
    Object rows = request.getAttribute(request.getParameter("list"));
    if (rows instanceof java.util.Map)
    {
        rows = ((java.util.Map) rows).values();
    }
    java.util.List cols = new java.util.ArrayList();
    String szCols = request.getParameter("cols");
    String[] aszCols = (szCols == null) ? new String[0] : szCols.split(",");
    for (int i = 0; i < aszCols.length; i++)
    {
        cols.add(new String[] { aszCols[i], text("column." + aszCols[i], aszCols[i]) });
    }
    pageContext.setAttribute("listRows", rows);
    pageContext.setAttribute("listCols", cols);
}
%>
<form name="listForm" method="post" action="${ctx}${mapping.path}.do">
<input type="hidden" name="action" value=""/><input type="hidden" name="oids" value=""/>
<table class="list">
<tr><th></th><c:forEach var="col" items="${listCols}"><th><a href="?sort=${col[0]}"><c:out value="${col[1]}"/></a></th></c:forEach></tr>
<c:forEach var="row" items="${listRows}">
<tr><td><input type="checkbox" name="row" value="<c:out value='${row.oid}'/>"/></td>
<c:forEach var="col" items="${listCols}" varStatus="s"><td><c:choose>
<c:when test="${s.first and not empty param.link}"><a href="${ctx}${param.link}<c:out value='${row.oid}'/>"><c:out value="${row[col[0]]}"/></a></c:when>
<c:otherwise><c:out value="${row[col[0]]}"/></c:otherwise></c:choose></td></c:forEach></tr>
</c:forEach>
</table>
<script type="text/javascript">
//<![CDATA[
function listAction(szAction) {
  var f = document.forms["listForm"], oids = [];
  for (var i = 0; i < f.elements.length; i++) {
    if (f.elements[i].name == "row" && f.elements[i].checked) oids.push(f.elements[i].value);
  }
  f.elements["action"].value = szAction;
  f.elements["oids"].value = oids.join(",");
  f.submit();
}
//]]>
</script>
<c:if test="${not locked}"><c:forEach var="act" items="${fn:split(param.acts, ',')}"><c:set var="actLabel"><bean:message key="units-users.action.${act}"/></c:set>
<dsview:button href="javascript:listAction('\${act}')"><c:out value="${actLabel}"/></dsview:button></c:forEach></c:if>
</form>
</c:if>
<c:if test="${not empty param.fields}">
<%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %>
<dsview:form action="\${mapping.path}" method="post" enctype="${enctype}">
<%@ include file="/WEB-INF/jsp/frame/fields.jspf" %>
<c:if test="${not locked}"><dsview:button href="javascript:document.forms[document.forms.length - 1].submit()"><bean:message key="frame.button.submit"/></dsview:button></c:if>
</dsview:form>
</c:if>
</dsview:navigation>
</body>
</html>
