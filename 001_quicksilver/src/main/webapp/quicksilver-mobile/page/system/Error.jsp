<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" session="false" %>
<%--
	Error page of the mobile pages (the session's platform is a mobile one).
	ApplicationUtil.handlePageException forwards here with the request attributes "message" and
	"stackTrace" (empty unless the system parameter allows returning the stack).
--%>
<!DOCTYPE html>
<html>
	<head>
		<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>
		<meta name='viewport' content='width=device-width, initial-scale=1'/>
		<title>Error</title>
	</head>
	<body>
		<h3 id='QsErrorMessage'>${message.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')}</h3>
		<pre id='QsErrorStackTrace'>${stackTrace.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')}</pre>
	</body>
</html>
