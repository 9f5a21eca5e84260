<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Forgotten password (page Qs.User.PasswordForget, no action; needs no login). The browser
	framework posts Qs.User.sendPasswordResetEmail.data with args {loginName, email}; the mail
	links to Qs.User.PasswordReset.page.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body toolbar="false"></c:body>
</html>
