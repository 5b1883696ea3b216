<!DOCTYPE html>
<html>
<head><%@ include file="head.jspf" %><title>Cliente</title></head>
<body>
<h1>Cliente</h1>
<p id="mensaje">${fn:escapeXml(sessionScope.MESSAGE_DATA.MESSAGE.MSG)}</p>
<form method="post" action="${pageContext.request.contextPath}/vista/CLIENTE_GUARDAR">
  <dm:componente componente="ID"/>
  <p><label for="TXTNOMBRE">Nombre</label> <dm:componente componente="TXTNOMBRE"/></p>
  <p><label for="TXTEMAIL">Email</label> <dm:componente componente="TXTEMAIL"/></p>
  <p><button type="submit">Guardar</button> <a href="${pageContext.request.contextPath}/vista/CLIENTES">Volver</a></p>
</form>
</body>
</html>
