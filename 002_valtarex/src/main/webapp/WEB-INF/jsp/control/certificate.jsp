<%@ page pageEncoding="UTF-8" %><%@ taglib prefix="c" uri="/WEB-INF/tlds/c.tld" %><%-- CertificateControlTag: the certificate (model Certificate) in "cert", its problems in "certErrors" --%>
<c:set var="x" value="${requestScope.cert.x509Certificate}"/>
<table class="certificate">
  <tr><th>Subject</th><td><c:out value="${x.subjectX500Principal.name}"/></td></tr>
  <tr><th>Issuer</th><td><c:out value="${x.issuerX500Principal.name}"/></td></tr>
  <tr><th>Serial number</th><td><c:out value="${requestScope.cert.serialNumberInHex}"/></td></tr>
  <tr><th>Valid from</th><td><c:out value="${x.notBefore}"/></td></tr>
  <tr><th>Valid to</th><td><c:out value="${x.notAfter}"/></td></tr>
</table>
<c:forEach var="e" items="${requestScope.certErrors}"><div class="error"><c:out value="${e}"/></div></c:forEach>
