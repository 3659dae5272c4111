<%-- The licence agreement page of the help folder (kept, with en/eula.txt, when the help is
     replaced: HelpLocationCompleteWizardPage); shows en/eula.txt when the help holds one. --%>
<%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %>
<html>
<head><title>License agreement</title></head>
<body>
<h2>License agreement</h2>
<c:catch><c:import url="/help/en/eula.txt" var="eula" charEncoding="UTF-8"/></c:catch>
<c:choose>
<c:when test="${not empty eula}"><pre><c:out value="${eula}"/></pre></c:when>
<c:otherwise><p>No license agreement is installed with the help.</p></c:otherwise>
</c:choose>
</body>
</html>
