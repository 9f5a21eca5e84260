<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Slave-unit privileges (page Qs.Privilege.UnitPrivilegeList, action
	Qs.Privilege.prepareUnitPrivilegeList).
	The browser framework saves with Qs.Privilege.saveSlaveUnitPrivilege.data.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
