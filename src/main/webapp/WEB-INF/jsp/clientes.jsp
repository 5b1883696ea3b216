<!DOCTYPE html>
<html>
<head><%@ include file="head.jspf" %><title>Clientes</title></head>
<body>
<h1>Clientes</h1>
<p id="mensaje">${fn:escapeXml(sessionScope.MESSAGE_DATA.MESSAGE.MSG)}</p>
<dm:componente componente="TBLCLIENTES"/>
<p><a href="${pageContext.request.contextPath}/vista/CLIENTE_FORM?1__ID=">Nuevo cliente</a></p>
<p>Reporte:
<c:forEach var="formato" items="PDF,XLS,CSV,HTML,DOC">
  <a href="${pageContext.request.contextPath}/reporte/CLIENTES?format=${formato}&formatTable=S&table=TBLCLIENTES&TITULO=Clientes">${formato}</a>
</c:forEach>
</p>
</body>
</html>
