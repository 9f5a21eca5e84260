<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	List page of an entity unit (<Unit>.prepareList; also the child, slave and related lists).
	PageServlet puts the action's PageResult in the request attribute "result"; <c:head> writes
	its title, page scripts, load handlers and clientData (unitId, unitCode, query schemas,
	toolBarJson, urlArgs, pageCode ...), from which the browser framework draws the list.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
