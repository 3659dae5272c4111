<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%@ taglib prefix="bean" uri="http://jakarta.apache.org/struts/tags-bean" %>
<%-- WizardControlTag, before its form: the wizard's title and buttons. A button posts the form
     with wizardNavigation set (next, back); WizardActionTag calls wizardNavigate("") to show the
     page its page action chose. Finish and Cancel go to the home the navigation gives. --%>
<c:set var="w" value="${requestScope.wizardControl}"/>
<c:set var="wizardHome" value="${w.home}"/><c:if test="${empty wizardHome}"><c:set var="wizardHome" value="${pageContext.request.contextPath}/protected/home.do"/></c:if>
<script type="text/javascript">
//<![CDATA[
function wizardNavigate(szDir) {
  var f = document.forms["wizardForm"] || document.forms[0];
  f.elements["wizardNavigation"].value = szDir;
  f.submit();
}
//]]>
</script>
<c:if test="${w != null}">
<h2 class="wizard-title"><c:out value="${w.title}"/></h2>
<div class="wizard-buttons">
<c:if test="${w.back}"><a class="button" href="javascript:wizardNavigate('back')"><bean:message key="frame.button.back"/></a></c:if>
<c:if test="${w.next}"><a class="button" href="javascript:wizardNavigate('next')"><bean:message key="frame.button.next"/></a></c:if>
<c:if test="${w.finish}"><a class="button" href="<c:out value='${wizardHome}'/>"><bean:message key="frame.button.finish"/></a></c:if>
<c:if test="${w.cancel}"><a class="button" href="<c:out value='${wizardHome}'/>"><bean:message key="frame.button.cancel"/></a></c:if>
</div>
</c:if>
