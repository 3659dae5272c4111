<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- AppletWindowTag: a Java applet with the parameters of its AppletParamTags --%>
<div class="applet"><c:out value="${requestScope.appletWindow.title}"/><object type="application/x-java-applet" width="100%" height="600">${requestScope.appletWindow.params}</object></div>
