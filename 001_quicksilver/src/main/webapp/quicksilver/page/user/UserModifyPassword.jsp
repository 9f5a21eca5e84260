<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Change a password (page Qs.User.ModifyPassword, action Qs.User.prepareModifyPassword).
	clientData carries userId, userName, loginName and requireOldPassword; the browser framework
	posts Qs.User.modifyPassword.data with args {userId, oldPassword, newPassword}.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
