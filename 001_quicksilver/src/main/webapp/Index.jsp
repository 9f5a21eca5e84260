<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" session="false" %>
<%--
	Old entry page, open without login (SpecialPathService lists it as directly accessible and
	session-free). It sends the browser to the context root, whose RootServlet shows the login
	page or the custom login page.
--%>
<%
	response.sendRedirect(request.getContextPath() + "/");
%>
