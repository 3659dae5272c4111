<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- DebugModeTag: whether tracing is on --%>
<c:if test="${requestScope.debugModeControl.traceEnabled}"><div class="debugmode">Trace on</div></c:if>
