<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- KeyboardControlTag: the macro keys of a keyboard, posted under its name --%>
<c:set var="k" value="${requestScope.keyboardControl}"/><input type="text" name="<c:out value='${k.name}'/>" value="<c:out value='${k.macrokeys}'/>" title="<c:out value='${k.lang}'/>"/>
