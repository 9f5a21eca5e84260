<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Line settings dialog (WfLine.prepareConfig): clientData holds the line's form (condition,
	default, jump).
	<c:head> writes the PageResult's clientData (request attribute "result").
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
