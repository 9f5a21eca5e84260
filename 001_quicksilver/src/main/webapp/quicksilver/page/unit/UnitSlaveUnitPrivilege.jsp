<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Privileges of a slave unit (page Qs.Unit.SlaveUnitPrivilege, set by
	Qs.Privilege.prepareUnitPrivilegeList for a slave unit).
	clientData carries the privilege types and user fields that create, read, update and delete
	of the slave unit's records need; the browser framework saves with
	Qs.Privilege.saveSlaveUnitPrivilege.data.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
