<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- TitleControlTag: the title of a group of fields --%>
<h2 class="title">${requestScope.titleControl.label}</h2>
