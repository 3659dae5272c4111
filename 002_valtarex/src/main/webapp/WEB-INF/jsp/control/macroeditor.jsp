<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- MacroEditorControlTag: the keystrokes of a macro, posted under its name --%>
<c:set var="m" value="${requestScope.macroeditorControl}"/><input type="text" name="<c:out value='${m.name}'/>" value="<c:out value='${m.macrokeys}'/>"/>
