<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Main frame after login (page Qs.MainFrame, action Qs.OnlineUser.prepareMainFrame).
	The PageResult in the request attribute "result" carries menuJson, the tab and menu settings,
	the menu numbers and autoOpenPages in clientData (written by <c:head>), and the user's name as
	the server value userName, written here.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body toolbar="false">
		<div id='QsUserName'>${result.getServerString('userName', '').replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')}</div>
	</c:body>
</html>
