<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	Slave-page privileges of a master unit (page Qs.SlavePagePrivilege.ForMaster, action
	Qs.SlavePagePrivilege.prepareForMaster).
	The browser framework saves with Qs.SlavePagePrivilege.saveConfigs.data.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
