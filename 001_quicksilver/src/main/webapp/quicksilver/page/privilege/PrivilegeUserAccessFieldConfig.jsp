<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	User access fields (page Qs.Privilege.UserAccessFieldConfig, action
	Qs.Privilege.prepareUserAccessFieldConfig).
	The browser framework reads Qs.Privilege.getPrivilegableFields.data and saves with
	Qs.Privilege.setUserAccessFields.data.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
