<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Roles that may see a field (Field.prepareRoleConfig).
	<c:head> writes the title and the clientData of the PageResult (request attribute "result"),
	from which the browser framework draws the page.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
