<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://projects.common/cache" prefix="c" %>
<html>
<body>
<p>page rendered at <%= new java.util.Date() %></p>
<c:cache key="index-block" time="60">
<p>cached block rendered at <%= new java.util.Date() %></p>
</c:cache>
<c:cache key="index-nocache" noCache="true">
<p>noCache block rendered at <%= new java.util.Date() %></p>
</c:cache>
</body>
</html>
