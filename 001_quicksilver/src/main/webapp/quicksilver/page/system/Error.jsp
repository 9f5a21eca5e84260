<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" session="false" %>
<%--
	Error page of the desktop pages. ApplicationUtil.handlePageException forwards here with the
	request attributes "message" (the error text) and "stackTrace" (empty unless the system
	parameter allows returning the stack); FineReportFilter forwards with the attribute
	"exception" instead, whose message is shown then. It needs no ActionContext, since the error
	may come before ContextFilter has built one.
--%>
<!DOCTYPE html>
<html>
	<head>
		<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>
		<title>Error</title>
	</head>
	<body>
		<h3 id='QsErrorMessage'>${(empty message ? exception.message : message).replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')}</h3>
		<pre id='QsErrorStackTrace'>${stackTrace.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')}</pre>
	</body>
</html>
