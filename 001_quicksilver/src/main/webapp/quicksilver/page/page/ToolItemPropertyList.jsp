<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Property list of a tool item (ToolItem.preparePropertyList).
	<c:head> writes the title and the clientData of the PageResult (request attribute "result"),
	from which the browser framework draws the page.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
