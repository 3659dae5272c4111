<%@ include file="/WEB-INF/jsp/frame/taglibs.jspf" %><%--
 A page of a wizard: its title (key "title" + the path with dots + "." + the page), its errors, the
 fields its forward's ?fields= names, and the wizard's buttons. ?action=true: the page's own action
 runs (WizardActionTag) and sends the browser on to the page it chose. --%>
<c:set var="wizardForm" value="${sessionScope[mapping.name]}"/>
<c:set var="titleKey" value="title${fn:replace(mapping.path, '/', '.')}"/>
<c:set var="pageTitle"><bean:message key="${titleKey}"/></c:set>
<c:set var="stepTitle"><bean:message key="${titleKey}.${wizardForm.pageName}"/></c:set>
<c:set var="navLoc" value="${param.nav}"/>
<%@ include file="/WEB-INF/jsp/frame/head.jspf" %>
<dsview:navigation location="\${navLoc}">
<%@ include file="/WEB-INF/jsp/frame/fieldspec.jspf" %>
<dsview:wizard action="\${mapping.path}" title="\${stepTitle}" method="post" enctype="${enctype}">
<div class="error"><dsview:errors/></div>
<%@ include file="/WEB-INF/jsp/frame/fields.jspf" %>
<c:if test="${param.action == 'true'}"><p><bean:message key="frame.wizard.working"/></p><dsview:wizardAction/></c:if>
</dsview:wizard>
</dsview:navigation>
</body>
</html>
