<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 A page of a wizard of the units-devices area: as the frame's wizard page (title, errors, ?fields=,
 the buttons; ?action=true runs the page's own action first, which may go on to another page,
 ?action=progress the same in a progress control, for an action that reports its progress), in
 the navigation of the unit the wizard works on (the request attribute ?target=, default unit,
 else the form's unit, else the unit of its oid or unitOid), with ?res= the navigation's resources
 (a request attribute or a property of the form). It also shows ?amp= (amp.jspf),
 ?table= (table.jspf) and ?attrs=, and offers choices: ?pick=property:choices[:key[:label]] check
 boxes whose keys the form's property takes as a comma list, ?pick1= the same with one choice;
 the choices are a request attribute or a property of the form (a map, map entries, or items
 whose key and label properties are named), and ?edit=list:box:text:label a row an element of
 the form's list: its label, a check box of its box property and an input of its text property.
--%><%@ include file="/WEB-INF/jsp/units-devices/rows.jspf" %><c:set var="wizardForm" value="${sessionScope[mapping.name]}"/>
<c:set var="titleKey" value="title${fn:replace(mapping.path, '/', '.')}"/>
<c:set var="pageTitle"><bean:message key="${titleKey}"/></c:set>
<c:set var="stepTitle"><bean:message key="${titleKey}.${wizardForm.pageName}"/></c:set>
<c:set var="navLoc" value="${empty requestScope.navLocation ? param.nav : requestScope.navLocation}"/>
<c:set var="navTarget" value="${requestScope[empty param.target ? 'unit' : param.target]}"/>
<c:if test="${empty navTarget and wizardForm.map.unit.oid > 0}"><c:set var="navTarget" value="${wizardForm.map.unit}"/></c:if>
<c:if test="${empty navTarget}"><c:set var="unitOid" value="${not empty wizardForm.map.oid ? wizardForm.map.oid : (not empty wizardForm.map.unitOid ? wizardForm.map.unitOid : (not empty param.oid ? param.oid : param.unitOid))}"/>
<c:if test="${not empty unitOid}"><dsview:findBean bean="Unit" oid="\${unitOid}" var="navTarget"/></c:if></c:if>
<c:if test="${not empty param.res}"><c:set var="navResources" value="${empty requestScope[param.res] ? wizardForm.map[param.res] : requestScope[param.res]}"/></c:if>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}" target="\${navTarget}" resources="\${navResources}">
<c:choose><c:when test="${not empty param.fields}"><%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %></c:when>
<c:otherwise><% pageContext.setAttribute("fieldRows", new java.util.ArrayList()); %><c:set var="enctype" value="application/x-www-form-urlencoded"/></c:otherwise></c:choose>
<dsview:wizard action="\${mapping.path}" title="\${stepTitle}" method="post" enctype="${enctype}">
<c:if test="${param.action == 'true'}"><p><bean:message key="frame.wizard.working"/></p><dsview:wizardAction/></c:if>
<c:if test="${param.action == 'progress'}"><dsview:progress><dsview:wizardAction/></dsview:progress></c:if>
<div class="error"><dsview:errors/></div>
<%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %>
<%@ include file="/WEB-INF/jsp/frame/fields.jspf" %>
<%@ include file="/WEB-INF/jsp/units-devices/amp.jspf" %>
<%@ include file="/WEB-INF/jsp/units-devices/table.jspf" %>
<c:if test="${not empty param.edit}"><c:set var="edit" value="${fn:split(param.edit, ':')}"/><table class="fields">
<c:forEach var="e" items="${wizardForm.map[edit[0]]}" varStatus="st"><c:set var="editName" value="${edit[0]}[${st.index}]."/><tr><th><c:out value="${e[edit[3]]}"/></th>
<td><input type="checkbox" name="<c:out value='${editName}${edit[1]}'/>" value="true"<c:if test="${e[edit[1]]}"> checked="checked"</c:if>/><input type="hidden" name="<c:out value='${editName}${edit[1]}'/>" value="false"/></td>
<td><input type="text" name="<c:out value='${editName}${edit[2]}'/>" value="<c:out value='${e[edit[2]]}'/>"/></td></tr>
</c:forEach></table></c:if>
<%
{
    // the choices of ?pick= and ?pick1=
    String szPick = request.getParameter("pick") != null ? request.getParameter("pick") : request.getParameter("pick1");
    if (szPick != null)
    {
        String[] aszPick = (szPick + "::").split(":");
        java.util.Map pickForm = ((org.apache.struts.action.DynaActionForm) pageContext.getAttribute("wizardForm")).getMap();
        Object choices = request.getAttribute(aszPick[1]) != null ? request.getAttribute(aszPick[1])
            : session.getAttribute(aszPick[1]) != null ? session.getAttribute(aszPick[1]) : pickForm.get(aszPick[1]);
        if (choices instanceof java.util.Map)
        {
            choices = ((java.util.Map) choices).entrySet();
        }
        String szChosen = "," + pickForm.get(aszPick[0]) + ",";
        java.util.List pickRows = new java.util.ArrayList();
        if (choices instanceof java.util.Collection)
        {
            for (java.util.Iterator it = ((java.util.Collection) choices).iterator(); it.hasNext(); )
            {
                Object choice = it.next();
                java.util.Map row = new java.util.HashMap();
                boolean bEntry = choice instanceof java.util.Map.Entry;
                row.put("key", String.valueOf(bEntry ? ((java.util.Map.Entry) choice).getKey() : cell(choice, aszPick[2])));
                row.put("label", String.valueOf(bEntry ? ((java.util.Map.Entry) choice).getValue()
                    : cell(choice, aszPick[3].length() > 0 ? aszPick[3] : aszPick[2])));
                row.put("chosen", Boolean.valueOf(szChosen.indexOf("," + row.get("key") + ",") >= 0));
                pickRows.add(row);
            }
        }
        pageContext.setAttribute("pickProperty", aszPick[0]);
        pageContext.setAttribute("pickValue", String.valueOf(pickForm.get(aszPick[0]) == null ? "" : pickForm.get(aszPick[0])));
        pageContext.setAttribute("pickRows", pickRows);
    }
}
%><c:if test="${pickRows != null}"><table class="fields pick">
<c:choose><c:when test="${not empty param.pick}"><input type="hidden" name="<c:out value='${pickProperty}'/>" id="pick" value="<c:out value='${pickValue}'/>"/>
<script type="text/javascript">
//<![CDATA[
function pickChanged() {
  var b = document.getElementsByName("pickBox"), v = [];
  for (var i = 0; i < b.length; i++) { if (b[i].checked) { v.push(b[i].value); } }
  document.getElementById("pick").value = v.join(",");
}
//]]>
</script>
<c:forEach var="pr" items="${pickRows}"><tr><td><input type="checkbox" name="pickBox" value="<c:out value='${pr.key}'/>"<c:if test="${pr.chosen}"> checked="checked"</c:if>
 onclick="pickChanged()"/></td><td><c:out value="${pr.label}"/></td></tr>
</c:forEach></c:when>
<c:otherwise><c:forEach var="pr" items="${pickRows}"><tr><td><input type="radio" name="<c:out value='${pickProperty}'/>" value="<c:out value='${pr.key}'/>"<c:if test="${pr.chosen}"> checked="checked"</c:if>/></td><td><c:out value="${pr.label}"/></td></tr>
</c:forEach></c:otherwise></c:choose></table></c:if>
</dsview:wizard>
</dsview:navigation>
</body>
</html>
