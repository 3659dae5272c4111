<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- AmpRebootControlTag: the unit must be restarted for its changes to apply --%>
<%@ taglib prefix="bean" uri="http://jakarta.apache.org/struts/tags-bean" %>
<c:set var="r" value="${requestScope.rebootUnitTag}"/><div class="reboot"><c:out value="${r.rebootUnit.name}"/>: <bean:message key="frame.amp.reboot"/></div>
