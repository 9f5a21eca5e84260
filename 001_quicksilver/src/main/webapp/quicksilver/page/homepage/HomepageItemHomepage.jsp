<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="com.melrivex.quicksilver.base.type.PageResult" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Homepage of the current user and its portlets (HomepageItem.prepareHomepage).
	<c:head> writes the title and the clientData of the PageResult (request attribute "result");
	the body holds the portlet tables that the action puts in the server value "html".
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body><%= ((PageResult) request.getAttribute("result")).getServerString("html") %></c:body>
</html>
