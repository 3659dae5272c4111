<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 A page of the system and reports area: the frame's input page, or its wizard page when the
 mapping's form is a wizard's, with what these pages need besides (the forward's query string):
   nav=loc      the page's place in the navigation, where the action sets no navLocation;
   tgt=attr     the navigation's target, the bean the action left in that request attribute;
   res=attr     the navigation's resources, the list in that request attribute;
   list=attr    a table of the rows in that request attribute (a list, or a map's values), with
                the columns cols=a,b (labels: key column.<name>; @attr: the action's comma
                list in that request attribute, its view's columns), the first a link to link=path
                followed by the row's key= property (oid); acts=A,B post the list's "action" A
                with the keys of the checked rows in "oids"; edit=col shows that column in a
                field named by the row's key;
   go=p1,p2     buttons to other pages (labels: key go.<path with dots>; $DOMAIN$: the user's
                active domain);
   fields=...   the fields of the form, as input.jsp's; set=name:value,... hidden fields with
                fixed values, keep=a,b hidden fields with the values the form (or the request) has;
                post=true a form of these alone (a page whose post needs no field);
   pick=f:src   a field chosen among the entries of src, a request attribute or else a property of
                the form: a map (key posted, value shown), beans (oid, name) or texts; picks=f:src
                chooses several, posted as one comma list (f:src:g: those the form's g holds
                are ticked); ons=f,g boxes that post "on" when ticked; a map with no order of
                its own (a HashMap) by its labels; ?attr and ?!attr as a field's (fields=);
                reload=f,g such a list has a button that posts the page as it is (a wizard's
                page, to itself);
   each=p:k(a|b) one choice a|b (labels: key field.k.<a>) for each entry of the form's list or
                map p: list[].q posts list[i].q for the i-th bean (label its name), map() posts
                map(key) (label the key);
   attrs=a,b    the request attributes shown, as input.jsp's; action=true as wizard.jsp's;
   text=key     a paragraph of that text;
   save=key     the page's address kept under that key, where a page of dates returns.
 The action's completeAction runs first (the lists are filled there). --%>
<dsview:completeAction/>
<c:set var="saveKey" value="${param.save}"/><c:if test="${not empty saveKey}"><dsview:locationSave key="\${saveKey}"/></c:if>
<c:set var="titleKey" value="title${fn:replace(mapping.path, '/', '.')}"/>
<c:set var="pageTitle"><bean:message key="${titleKey}"/></c:set>
<c:set var="navLoc" value="${empty requestScope.navLocation ? param.nav : requestScope.navLocation}"/>
<c:set var="navTarget" value="${empty param.tgt ? null : requestScope[param.tgt]}"/>
<c:set var="navRes" value="${empty param.res ? null : requestScope[param.res]}"/>
<c:set var="locked" value="${requestScope.readonly == true}"/>
<%
{
    org.apache.struts.action.ActionMapping am = (org.apache.struts.action.ActionMapping)
        request.getAttribute(org.apache.struts.Globals.MAPPING_KEY);
    Object form = (am == null || am.getAttribute() == null) ? null
        : "session".equals(am.getScope()) ? session.getAttribute(am.getAttribute()) : request.getAttribute(am.getAttribute());
    java.util.Map values = (form instanceof org.apache.struts.action.DynaActionForm)
        ? ((org.apache.struts.action.DynaActionForm) form).getMap() : new java.util.HashMap();
    if (form instanceof com.valtarex.dsview.server.action.WizardActionForm)
    {
        pageContext.setAttribute("wizardForm", form);
    }
    // the choices of pick= and picks=: [field, several?, current value, [[key, label, chosen?]...]]
    java.util.List picks = new java.util.ArrayList();
    String[] aszKinds = { "pick", "picks", "ons" };
    for (int k = 0; k < aszKinds.length; k++)
    {
        String szSpec = request.getParameter(aszKinds[k]);
        String[] aszSpec = (szSpec == null || szSpec.length() == 0) ? new String[0] : szSpec.split(",");
        for (int i = 0; i < aszSpec.length; i++)
        {
            String szDrawn = drawn(request, aszSpec[i]);
            if (szDrawn == null)
            {
                continue;
            }
            String[] aszField = (szDrawn + ":").split(":", -1);
            Object source = request.getAttribute(aszField[1]);
            if (source == null)
            {
                source = values.get(aszField[1]);
            }
            if (source instanceof java.util.Map)
            {
                boolean bUnordered = source.getClass() == java.util.HashMap.class;
                source = new java.util.ArrayList(((java.util.Map) source).entrySet());
                if (bUnordered)
                {
                    java.util.Collections.sort((java.util.List) source, new java.util.Comparator()
                    {
                        public int compare(Object a, Object b)
                        {
                            return String.valueOf(((java.util.Map.Entry) a).getValue()).compareTo(String.valueOf(((java.util.Map.Entry) b).getValue()));
                        }
                    });
                }
            }
            if (source instanceof Object[])
            {
                // names (of weekdays, months) chosen by their number, from 1
                java.util.Map numbered = new java.util.LinkedHashMap();
                for (int n = 0; n < ((Object[]) source).length; n++)
                {
                    numbered.put(String.valueOf(n + 1), ((Object[]) source)[n]);
                }
                source = numbered.entrySet();
            }
            // f:src:g shows the choices the form's g holds (a list the action filled) and posts them as f
            String szFrom = (aszField.length > 2 && aszField[2].length() > 0) ? aszField[2] : aszField[0];
            Object value = values.containsKey(szFrom) ? values.get(szFrom) : request.getParameter(aszField[0]);
            java.util.regex.Matcher mapped = java.util.regex.Pattern.compile("(\\w+)\\((\\w+)\\)").matcher(aszField[0]);
            if (mapped.matches() && values.get(mapped.group(1)) instanceof java.util.Map)
            {
                value = ((java.util.Map) values.get(mapped.group(1))).get(mapped.group(2));
            }
            // a String[] property (picks=) takes each ticked box as a value of its own
            boolean bArray = value instanceof Object[];
            if (bArray)
            {
                value = java.util.Arrays.asList((Object[]) value);
            }
            String szValue = (value == null) ? "" : (value instanceof java.util.Collection)
                ? value.toString().replaceAll("[\\[\\] ]", "") : value.toString();
            java.util.List chosen = java.util.Arrays.asList(szValue.split(","));
            java.util.List options = new java.util.ArrayList();
            if (source instanceof java.util.Collection)
            {
                for (java.util.Iterator it = ((java.util.Collection) source).iterator(); it.hasNext(); )
                {
                    Object choice = it.next();
                    Object key = choice;
                    Object label = choice;
                    if (choice instanceof java.util.Map.Entry)
                    {
                        key = ((java.util.Map.Entry) choice).getKey();
                        label = ((java.util.Map.Entry) choice).getValue();
                    }
                    else if (choice instanceof com.valtarex.dsview.server.db.DbBean)
                    {
                        key = String.valueOf(((com.valtarex.dsview.server.db.DbBean) choice).getOid());
                    }
                    if (label instanceof com.valtarex.dsview.server.db.DbBean)
                    {
                        try
                        {
                            label = org.apache.commons.beanutils.PropertyUtils.getProperty(label, "name");
                        }
                        catch (Exception e)
                        {
                            // the oid stands for a bean without a name
                        }
                    }
                    options.add(new Object[] { String.valueOf(key), label, Boolean.valueOf(chosen.contains(String.valueOf(key))) });
                }
            }
            picks.add(new Object[] { aszField[0], aszKinds[k], szValue, options,
                text("field." + aszField[0], aszField[0]), Boolean.valueOf(bArray),
                Boolean.valueOf(("," + request.getParameter("reload") + ",").contains("," + aszField[0] + ",")) });
        }
    }
    pageContext.setAttribute("pickRows", picks);
    // the choices of each=: [field, label, value, [[choice, label]...]]
    java.util.List eachRows = new java.util.ArrayList();
    String szEach = request.getParameter("each");
    if (szEach != null && form != null)
    {
        java.util.regex.Matcher each = java.util.regex.Pattern.compile("(.*?)(\\[\\]|\\(\\))(.*):(\\w+)\\((.*)\\)").matcher(szEach);
        if (each.matches())
        {
            java.util.List choices = new java.util.ArrayList();
            String[] aszChoices = each.group(5).split("\\|");
            for (int i = 0; i < aszChoices.length; i++)
            {
                choices.add(new String[] { aszChoices[i], text("field." + each.group(4) + "." + aszChoices[i], aszChoices[i]) });
            }
            Object entries = null;
            try
            {
                entries = org.apache.commons.beanutils.PropertyUtils.getNestedProperty(form, each.group(1));
            }
            catch (Exception e)
            {
                // a path through a property not set yet: no entries
            }
            boolean bList = each.group(2).equals("[]");
            String szRest = each.group(3).startsWith(".") ? each.group(3).substring(1) : each.group(3);
            java.util.Iterator it = (entries instanceof java.util.Map) ? ((java.util.Map) entries).entrySet().iterator()
                : (entries instanceof java.util.Collection) ? ((java.util.Collection) entries).iterator()
                : java.util.Collections.emptyList().iterator();
            for (int n = 0; it.hasNext(); n++)
            {
                Object entry = it.next();
                try
                {
                    eachRows.add(bList
                        ? new Object[] { each.group(1) + "[" + n + "]" + each.group(3),
                            org.apache.commons.beanutils.PropertyUtils.getProperty(entry, "name"),
                            String.valueOf(org.apache.commons.beanutils.PropertyUtils.getNestedProperty(entry, szRest)), choices }
                        : new Object[] { each.group(1) + "(" + ((java.util.Map.Entry) entry).getKey() + ")",
                            ((java.util.Map.Entry) entry).getKey(), String.valueOf(((java.util.Map.Entry) entry).getValue()), choices });
                }
                catch (Exception e)
                {
                    throw new ServletException(e);
                }
            }
        }
    }
    pageContext.setAttribute("eachRows", eachRows);
    java.util.List hidden = new java.util.ArrayList();
    String szKeep = request.getParameter("keep");
    String[] aszKeep = (szKeep == null) ? new String[0] : szKeep.split(",");
    for (int i = 0; i < aszKeep.length; i++)
    {
        Object value = values.get(aszKeep[i]);
        hidden.add(new Object[] { aszKeep[i], (value != null && !"".equals(value)) ? value : request.getParameter(aszKeep[i]) });
    }
    String szSet = request.getParameter("set");
    String[] aszSet = (szSet == null) ? new String[0] : szSet.split(",");
    for (int i = 0; i < aszSet.length; i++)
    {
        hidden.add(aszSet[i].split(":", 2));
    }
    pageContext.setAttribute("hiddenRows", hidden);
    // the table of list=
    Object rows = (request.getParameter("list") == null) ? null : request.getAttribute(request.getParameter("list"));
    if (rows instanceof java.util.Map)
    {
        rows = ((java.util.Map) rows).values();
    }
    java.util.List cols = new java.util.ArrayList();
    // @attr: the columns the action chose (its view's, as a comma list)
    for (java.util.Iterator it = columns(request, request.getParameter("cols")).iterator(); it.hasNext(); )
    {
        String szCol = (String) it.next();
        cols.add(new String[] { szCol, text("column." + szCol, szCol) });
    }
    pageContext.setAttribute("listRows", rows);
    pageContext.setAttribute("listCols", cols);
    pageContext.setAttribute("rowKey", (request.getParameter("key") == null) ? "oid" : request.getParameter("key"));
}
%>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}" target="\${navTarget}" resources="\${navRes}">
<c:if test="${empty wizardForm}"><dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div></c:if>
<c:if test="${not empty param.text}"><p><bean:message key="${param.text}"/></p></c:if>
<%@ include file="/WEB-INF/jsp/frame/attrs.jspf" %>
<c:forEach var="go" items="${empty param.go ? null : fn:split(param.go, ',')}"><c:set var="goPath" value="${fn:replace(go, '$DOMAIN$', requestScope.currentUser.activeDomainId)}"/>
<c:set var="goLabel"><bean:message key="go${fn:replace(fn:substringBefore(fn:replace(go, '.do', '?'), '?'), '/', '.')}"/></c:set>
<dsview:button href="\${ctx}\${goPath}"><c:out value="${goLabel}"/></dsview:button></c:forEach>
<c:if test="${not empty param.list}">
<form name="listForm" method="post" action="${ctx}${mapping.path}.do">
<input type="hidden" name="action" value=""/><input type="hidden" name="oids" value=""/>
<c:forEach var="h" items="${hiddenRows}"><input type="hidden" name="<c:out value='${h[0]}'/>" value="<c:out value='${h[1]}'/>"/></c:forEach>
<table class="list">
<tr><th></th><c:forEach var="col" items="${listCols}"><th><c:out value="${col[1]}"/></th></c:forEach></tr>
<c:forEach var="row" items="${listRows}">
<tr><td><input type="checkbox" name="row" value="<c:out value='${row[rowKey]}'/>"/></td>
<c:forEach var="col" items="${listCols}" varStatus="s"><td><c:choose>
<c:when test="${s.first and not empty param.link}"><c:set var="rowKeyValue" value="${row[rowKey]}"/><%
pageContext.setAttribute("rowKeyParam", java.net.URLEncoder.encode(String.valueOf(pageContext.getAttribute("rowKeyValue")), "UTF-8"));
%><a href="${ctx}${param.link}<c:out value='${rowKeyParam}'/>"><c:out value="${row[col[0]]}"/></a></c:when>
<c:when test="${col[0] == param.edit}"><input type="text" name="<c:out value='${row[rowKey]}'/>" value="<c:out value='${row[col[0]]}'/>"/></c:when>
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
<c:if test="${not locked}"><c:forEach var="act" items="${empty param.acts ? null : fn:split(param.acts, ',')}"><c:set var="actName" value="${act}"/>
<c:set var="actLabel"><bean:message key="system-reports.action.${act}"/></c:set>
<dsview:button href="javascript:listAction('\${actName}')"><c:out value="${actLabel}"/></dsview:button></c:forEach></c:if>
</form>
</c:if>
<c:choose>
<c:when test="${not empty wizardForm}">
<c:set var="stepTitle"><bean:message key="${titleKey}.${wizardForm.pageName}"/></c:set>
<%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %>
<dsview:wizard action="\${mapping.path}" title="\${stepTitle}" method="post" enctype="${enctype}">
<div class="error"><dsview:errors/></div>
<c:if test="${not empty param.fields}"><%@ include file="/WEB-INF/jsp/frame/fields.jspf" %></c:if>
<%@ include file="/WEB-INF/jsp/system-reports/picks.jspf" %><%@ include file="/WEB-INF/jsp/system-reports/each.jspf" %>
<c:if test="${param.action == 'true'}"><p><bean:message key="frame.wizard.working"/></p><dsview:wizardAction/></c:if>
</dsview:wizard>
</c:when>
<c:when test="${not empty param.fields or not empty pickRows or not empty eachRows or param.post == 'true' or (empty param.list and not empty hiddenRows)}">
<%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %>
<dsview:form action="\${mapping.path}" method="post" enctype="${enctype}">
<c:if test="${not empty param.fields}"><%@ include file="/WEB-INF/jsp/frame/fields.jspf" %></c:if>
<%@ include file="/WEB-INF/jsp/system-reports/picks.jspf" %><%@ include file="/WEB-INF/jsp/system-reports/each.jspf" %>
<c:forEach var="h" items="${hiddenRows}"><input type="hidden" name="<c:out value='${h[0]}'/>" value="<c:out value='${h[1]}'/>"/></c:forEach>
<c:if test="${not locked}"><dsview:button href="javascript:document.forms[document.forms.length - 1].submit()"><bean:message key="frame.button.submit"/></dsview:button></c:if>
</dsview:form>
</c:when>
</c:choose>
</dsview:navigation>
</body>
</html>
