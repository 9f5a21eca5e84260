<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="/WEB-INF/tld/computer.tld" %>
<%--
	My avatar (page Qs.Picture.MyAvatar, action Qs.Picture.prepareMyAvatar).
	The browser framework uploads with Qs.Picture.uploadAvatar.data, sets it with
	Qs.Picture.setMyAvatar.data and shows it with Qs.Picture.viewAvatar.file.
--%>
<!DOCTYPE html>
<html>
	<c:head></c:head>
	<c:body></c:body>
</html>
