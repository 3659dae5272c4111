<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- NavigationControlTag with nobody signed in (or suppressed): the page alone --%>
<div class="content">
