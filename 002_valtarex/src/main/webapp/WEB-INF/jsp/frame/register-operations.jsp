<%@ page contentType="text/plain; charset=UTF-8" %><%@ taglib prefix="dsview" uri="/WEB-INF/tlds-dsview/dsview.tld"
%><%-- a DSView action asked with ?registerOperations=true: the operations that apply to the unit ?oid= --%><dsview:operationRegistration element="AJAX" elementId="\${param.oid}"/>
