<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Method-timing monitor (Monitor.preparePerformance).
	PageServlet puts the action's PageResult in the request attribute "result"; <c:head> writes
	its title, page scripts, load handlers and clientData, from which the browser framework draws the page.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
