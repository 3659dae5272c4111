<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 The units' operation "apply configuration template" (ConfigurationTemplateAction): for each unit
 type of the chosen units (FileListInfo[i]: oid the type, list its templates), the template to
 apply (value, -1 none), posted with save=save; then the messages of the units it failed on. --%>
<dsview:completeAction/>
<c:set var="pageTitle"><bean:message key="title.protected.units.units.operations.configuration-template-operation"/></c:set>
<c:set var="f" value="${requestScope.configurationTemplateOperationForm.map}"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="units.units.main.views">
<dsview:title><c:out value="${pageTitle}"/></dsview:title>
<div class="error"><dsview:errors/></div>
<c:if test="${f.templateResults == 'yes'}"><ul><c:forEach var="m" items="${f.errorsFieldMsg}"><li><c:out value="${m}"/></li></c:forEach></ul></c:if>
<form method="post" action="${ctx}/protected/units/units/operations/configuration-template-operation.do">
<input type="hidden" name="oids" value="<c:out value='${f.oids}'/>"/><input type="hidden" name="save" value="save"/>
<input type="hidden" name="typenumber" value="<c:out value='${f.typenumber}'/>"/>
<c:if test="${f.typenumber > 0}"><table class="fields"><c:forEach var="t" items="${f['FileListInfo']}" end="${f.typenumber - 1}" varStatus="s">
<tr><th><c:out value="${t.type}"/><input type="hidden" name="FileListInfo[${s.index}].oid" value="${t.oid}"/></th>
<td><select name="FileListInfo[${s.index}].value"><option value="-1"><bean:message key="field.selectedConfigTemplate.none"/></option>
<c:forEach var="file" items="${t.list}"><option value="${file.oid}"><c:out value="${file.name}"/></option></c:forEach></select></td></tr>
</c:forEach></table>
<dsview:button href="javascript:document.forms[document.forms.length - 1].submit()"><bean:message key="frame.button.submit"/></dsview:button></c:if>
</form>
</dsview:navigation>
</body>
</html>
