<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" session="false" %>
<%--
	Not-found page. ApiServlet forwards here (status 404) when no API answers the path; web.xml
	also names it as the container's 404 page.
--%>
<%
	response.setStatus(404);
%>
<!DOCTYPE html>
<html>
	<head>
		<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>
		<title>404 Not Found</title>
	</head>
	<body>
		<h3>404 Not Found</h3>
	</body>
</html>
