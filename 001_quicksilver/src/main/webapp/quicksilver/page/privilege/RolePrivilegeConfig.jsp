<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Grant privileges to a role (page Qs.RolePrivilege.Config, action Qs.RolePrivilege.prepareConfig).
	The browser framework saves with Qs.RolePrivilege.saveConfig.data.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
