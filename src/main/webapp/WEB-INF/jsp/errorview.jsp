<!DOCTYPE html>
<html>
<head><%@ include file="head.jspf" %><title>Error</title></head>
<body>
<h1>Error</h1>
<p id="error"><c:out value="${error}"/></p>
</body>
</html>
