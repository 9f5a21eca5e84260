/*
 * Routes HTTP request paths to annotated API methods on unit objects, and builds the routing
 * tables those lookups read. The loadApi methods scan each unit's API object for @Api methods,
 * check their signatures and store the results in two static maps: exact paths, and wildcard paths
 * turned into regex keys. Both maps are guarded by locking plainApiMap. The invoke method finds
 * the ApiInfo for a path, then either passes the raw request and response to a full-powers method,
 * or parses the body into an ApiContext. In that second case it resolves the token and language,
 * calls the method, and wraps the result or the exception in a JSON or XML response carrying a
 * _header_ block.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.ParametermizedException;
import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.IoUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.MapUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.WildcardUtil;
import com.melrivex.common.basic.util.XmlUtil;
import com.melrivex.quicksilver.application.servlet.FileServlet;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.ApiResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.base.type.TextResult;
import com.melrivex.quicksilver.base.type.XmlResult;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.integration.ApiHome;
import com.melrivex.quicksilver.integration.TokenHome;
import com.melrivex.quicksilver.integration.annotation.Api;
import com.melrivex.quicksilver.integration.annotation.ApiAttribute;
import com.melrivex.quicksilver.integration.annotation.ApiRequestFormat;
import com.melrivex.quicksilver.integration.model.ApiModel;
import com.melrivex.quicksilver.integration.model.Token;
import com.melrivex.quicksilver.integration.service.ApiService;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.util.QsLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiServiceImpl extends EntityServiceImpl<ApiModel> implements ApiService {
    private static final Logger logger = LoggerFactory.getLogger(ApiServiceImpl.class);
    /**
     * Exact path to API entry. The monitor of this map also guards wildcardApiMap, so every read
     * or write of either map synchronizes on this object.
     */
    private static final Map<String, ApiInfo> plainApiMap = new HashMap<>();
    /**
     * Keys are regexes made from wildcard paths by WildcardUtil.toRegex, and each request path is
     * tested against them in turn.
     */
    private static final Map<String, ApiInfo> wildcardApiMap = new HashMap<>();

    public ApiServiceImpl() {
        super(ApiHome.UNIT_ID, ApiModel.class);
    }

    @Override
    @Transaction(propagation = 4)
    public boolean invoke(ServiceContext sc, String path, HttpServletRequest request, HttpServletResponse response) {
        long startMillis = System.currentTimeMillis();
        ApiInfo api;
        // The lock covers only the lookup. The API method runs outside it, so a reload can happen
        // while a call is in flight.
        synchronized (plainApiMap) {
            api = plainApiMap.get(path);
            if (api == null) {
                // The exact map is tried first. When several wildcard patterns match, the one
                // picked depends on HashMap iteration order, which is unspecified.
                for (String key : wildcardApiMap.keySet()) {
                    if (Pattern.matches(key, path)) {
                        api = wildcardApiMap.get(key);
                        break;
                    }
                }
            }
            if (api == null) {
                return false;
            }
        }
        Object target = Registry.getApi(api.unitCode);
        Method method = ReflectUtil.getMethod(target.getClass(), api.method, new Class<?>[]{ApiContext.class});
        logger.debug("[API] dispatch invocation: path={}, method={}.{}", new Object[]{path, api.unitCode, api.method});
        boolean success = false;
        try {
            // Full-powers methods get the untouched request and response and must write their own
            // output. No parsing, token check or header wrapping happens for them, and their
            // errors are only logged.
            if (api.isFullPowers) {
                ApiContext ac = new ApiContext(request, response);
                ReflectUtil.invoke(method, target, new Object[]{ac});
            } else {
                // Failures here, such as a missing or invalid token, throw inside the try block,
                // so the client receives them as an error response.
                ApiContext ac = parseRequest(api, request, response);
                ac.setPath(path);
                Object result = ReflectUtil.invoke(method, target, new Object[]{ac});
                // The time cost covers parsing and the method call but not writing the response.
                long timeCost = System.currentTimeMillis() - startMillis;
                generateResponse(ac, api, result, timeCost);
            }
            success = true;
            return true;
        } catch (Throwable e) {
            logger.error("[API] invocation failed. path=" + path, e);
            if (!api.isFullPowers) {
                long timeCost = System.currentTimeMillis() - startMillis;
                generateErrorResponse(response, api, e, timeCost);
            }
            return true;
        } finally {
            long timeCost = System.currentTimeMillis() - startMillis;
            logger.debug("[API] invocation complete. path={}, success={}, timecost={}ms", new Object[]{path, success, Long.valueOf(timeCost)});
        }
    }

    /**
     * The request is parsed by the first case that applies, in this order: multipart form, a
     * non-empty body, an "args" parameter, then a bare "tokenId" parameter. Each case may yield a
     * _header_ object, which then drives token and language resolution.
     */
    private ApiContext parseRequest(ApiInfo api, HttpServletRequest request, HttpServletResponse response) {
        ApiContext ac = new ApiContext(request, response);
        JSONObject header = null;
        String contentType = request.getContentType();
        if ((contentType != null) && (contentType.startsWith("multipart/form-data"))) {
            try {
                String tempDirectory = TempFileUtil.getTempDirectoryForToday();
                // The first argument is the in-memory size threshold in bytes (10 MiB). Larger
                // uploaded items are written to today's temp directory instead of being held in
                // memory.
                DiskFileItemFactory factory = new DiskFileItemFactory(10485760, new File(tempDirectory));
                ServletFileUpload upload = new ServletFileUpload(factory);
                upload.setFileSizeMax(QsParameter.getAttachmentSizeLimitByte());

                List<FileItem> fileItems = upload.parseRequest(request);
                for (FileItem item : fileItems) {
                    if (!item.isFormField()) {
                        ac.addFileItem(item);
                    } else {
                        // Only the form field named "args" is read; other plain fields are
                        // ignored. The uploaded files are kept on the context as FileItem objects.
                        if (item.getFieldName().equals("args")) {
                            String s = item.getString().trim();
                            // the arguments may arrive URL-encoded
                            if (s.startsWith("%")) {
                                s = URLDecoder.decode(s, "UTF-8");
                            }
                            JSONObject json = new JSONObject(s);
                            ac.setRequestJson(json);
                            header = json.optJSONObject("_header_");
                        }
                    }
                }
            } catch (FileUploadException e) {
                throw new SystemException("Qs.File.Upload", e, new Object[0]);
            } catch (JSONException e) {
                throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, e, new Object[0]);
            } catch (UnsupportedEncodingException e) {
                throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, e, new Object[0]);
            }
        } else if (request.getContentLength() > 0) {
            String text = IoUtil.readText(RequestUtil.getInputStream(request));
            ac.setRequestText(text);
            // The format comes from the API's declaration, not from the request's Content-Type, so
            // a JSON API parses any body as JSON. A body that is not an object fails the cast.
            if (api.requestFormat == ApiRequestFormat.JSON) {
                JSONObject json = (JSONObject) JsonUtil.parse(text);
                ac.setRequestJson(json);
                header = json.optJSONObject("_header_");
            } else if (api.requestFormat == ApiRequestFormat.XML) {
                Document xml = XmlUtil.parse(text);
                ac.setRequestXml(xml);
                Element xmlRoot = xml.getRootElement();
                // For XML the header is the _header_ child of the root element, converted to JSON
                // so that the token code below treats both formats alike.
                Element xmlHeader = xmlRoot == null ? null : xmlRoot.element("_header_");
                header = xmlHeader == null ? null : XmlUtil.toJsonObject(xmlHeader);
            }
        } else if (request.getParameter("args") != null) {
            JSONObject json = (JSONObject) JsonUtil.parse(request.getParameter("args"));
            ac.setRequestJson(json);
            header = json.optJSONObject("_header_");
        } else if (request.getParameter("tokenId") != null) {
            // A GET-style call can carry only a token. It is wrapped in a synthetic header so that
            // it goes through the same path as a posted _header_.
            UUID tokenId = RequestUtil.getUuid(request, "tokenId");
            header = new JSONObject();
            header.put("tokenId", tokenId);
        }
        // With no header at all, anonymous access is allowed unless the API requires a token.
        if (header == null) {
            if (api.isTokenRequired) {
                throw new SystemException("Qs.Token.Required", new Object[]{api.path});
            }
        } else {
            UUID tokenId = JsonUtil.getUuid(header, "tokenId", null);
            // A header without tokenId yields a null token. The null is then rejected only when
            // the API requires a token.
            Token token = tokenId == null ? null : TokenHome.getService().access(null, tokenId);
            if ((token == null) && (api.isTokenRequired)) {
                throw new SystemException("Qs.Token.Invalid", new Object[]{tokenId});
            }
            if (token != null) {
                ac.setToken(token);
                // A valid token's language takes precedence. The header's language field is read
                // only when there is no token, and only if it is a known language code.
                ac.setLanguage(ac.getToken().getLanguage());
                QsLogger.logThreadMessage("{}/{}", token.getAccountId(), token.getAccountName());
            } else {
                String language = header.optString("language");
                if ((!StringUtil.isEmpty(language)) && (LanguageHome.getDao().isValidCode(language))) {
                    ac.setLanguage(language);
                }
            }
        }
        // The context is also published per thread, so code reached from the API method can get it
        // without having it passed in.
        ApiContext.setThreadInstance(ac);
        return ac;
    }

    /**
     * The output format is chosen if either the runtime result or the declared return type
     * matches, tried in the order JSON, XML, text, file. For example, a method declared as
     * ApiResult that returns an XmlResult gets an XML response. Only JSON and XML results get the
     * success/timeCost header.
     */
    private void generateResponse(ApiContext ac, ApiInfo api, Object result, long timeCost) throws Exception {
        HttpServletRequest request = ac.getRequest();
        HttpServletResponse response = ac.getResponse();
        if ((!(result instanceof JsonResult)) && (api.returnType != JsonResult.class)) {
            if ((!(result instanceof XmlResult)) && (api.returnType != XmlResult.class)) {
                if ((!(result instanceof TextResult)) && (api.returnType != TextResult.class)) {
                    if ((!(result instanceof FileResult)) && (api.returnType != FileResult.class)) {
                        throw new SystemException(BasicExceptionCode.UNEXPECTED, new Object[0]);
                    }
                    FileServlet.writeFile(request, response, (FileResult) result);
                } else {
                    String text = ((TextResult) result).getText();
                    response.setContentType("text/plain; charset=UTF-8");
                    ApplicationUtil.write(response, text);
                }
            } else {
                // A null result from an XML API still produces a valid document with an empty root
                // element named "xml", so the header can be attached.
                Document doc = result == null ? DocumentHelper.createDocument(DocumentHelper.createElement("xml")) : ((XmlResult) result).getXml();
                Element header = doc.getRootElement().addElement("_header_");
                header.addElement("success").setText("true");
                header.addElement("timeCost").setText(timeCost + "");
                response.setContentType("text/xml; charset=UTF-8");
                ApplicationUtil.write(response, doc.asXML());
            }
        } else {
            // For example, a result {"a":1} returned in 12 ms is sent as
            // {"a":1,"_header_":{"success":true,"timeCost":12}}. A null result yields just the
            // header object.
            JSONObject json = result == null ? new JSONObject() : ((JsonResult) result).getJson();
            JSONObject header = new JSONObject();
            JsonUtil.put(header, "success", Boolean.valueOf(true));
            JsonUtil.put(header, "timeCost", Long.valueOf(timeCost));
            JsonUtil.put(json, "_header_", header);
            response.setContentType("application/json; charset=UTF-8");
            ApplicationUtil.write(response, json);
        }
    }

    /**
     * Only APIs declared to return XmlResult get an XML error. Every other kind, including text
     * and file APIs, gets a JSON error body. Both carry success=false, the message and a stack
     * trace, plus errorCode when the exception has a code.
     */
    private void generateErrorResponse(HttpServletResponse response, ApiInfo api, Throwable e, long timeCost) {
        if (api.returnType == XmlResult.class) {
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement("xml");
            Element header = root.addElement("_header_");
            header.addElement("success").setText("false");
            header.addElement("timeCost").setText(timeCost + "");
            header.addElement("errorMessage").setText(ApplicationUtil.getMessage(e));
            header.addElement("stackTrace").setText(ApplicationUtil.getStackTraceForHttpResponse(e));
            if ((e instanceof ParametermizedException)) {
                header.addElement("errorCode").setText(((ParametermizedException) e).getCode());
            }
            response.setContentType("text/xml; charset=UTF-8");
            ApplicationUtil.write(response, document.asXML());
        } else {
            JSONObject header = new JSONObject();
            JsonUtil.put(header, "success", Boolean.valueOf(false));
            JsonUtil.put(header, "timeCost", Long.valueOf(timeCost));
            JsonUtil.set(header, "errorMessage", ApplicationUtil.getMessage(e));
            JsonUtil.set(header, "stackTrace", ApplicationUtil.getStackTraceForHttpResponse(e));
            if ((e instanceof ParametermizedException)) {
                JsonUtil.put(header, "errorCode", ((ParametermizedException) e).getCode());
            }
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "_header_", header);
            response.setContentType("application/json; charset=UTF-8");
            ApplicationUtil.write(response, json);
        }
    }

    @Override
    @Transaction(propagation = 4)
    public void loadApi(ServiceContext sc, List<UnitModel> units) {
        logger.info("Loading API...");
        synchronized (plainApiMap) {
            plainApiMap.clear();
            wildcardApiMap.clear();
            // Shared across all units in this load, so an ancestor class scanned for one unit is
            // not scanned again for another unit that extends it.
            Map<Class<?>, Map<String, ApiInfo>> detected = new HashMap<>();
            for (UnitModel unit : units) {
                List<ApiInfo> list = findApi(unit, detected);
                for (ApiInfo info : list) {
                    boolean isWildcard = WildcardUtil.hasWildcardCharacter(info.path);
                    Map<String, ApiInfo> map = isWildcard ? wildcardApiMap : plainApiMap;
                    // Wildcard entries are keyed by their regex form. Two wildcard paths that
                    // produce the same regex therefore count as duplicates.
                    String key = isWildcard ? WildcardUtil.toRegex(info.path) : info.path;
                    if (map.containsKey(key)) {
                        throwDuplicationException(map.get(key), info);
                    }
                    map.put(key, info);
                }
            }
            logger.info("API loaded. exact={}, wildcard={}", Integer.valueOf(plainApiMap.size()), Integer.valueOf(wildcardApiMap.size()));
        }
    }

    @Override
    @Transaction(propagation = 4)
    public void loadApi(ServiceContext sc, UnitModel unit) {
        String unitCode = unit.getCode();
        logger.info("Roading API for unit {}...", unitCode);
        // Scanning runs outside the lock and without the ancestor cache, so every superclass of
        // this unit's object is inspected again.
        List<ApiInfo> newApis = findApi(unit, null);
        Set<String> oldApiPaths = new HashSet<>();
        Map[] maps = {plainApiMap, wildcardApiMap};
        synchronized (plainApiMap) {
            for (Map<String, ApiInfo> map : maps) {
                for (String path : ListUtil.toList(map.keySet())) {
                    if (map.get(path).unitCode.equals(unitCode)) {
                        oldApiPaths.add(path);
                        map.remove(path);
                    }
                }
            }
            for (ApiInfo api : newApis) {
                boolean isWildcard = WildcardUtil.hasWildcardCharacter(api.path);
                Map<String, ApiInfo> map = isWildcard ? wildcardApiMap : plainApiMap;
                String key = isWildcard ? WildcardUtil.toRegex(api.path) : api.path;
                if (map.containsKey(key)) {
                    throwDuplicationException(map.get(key), api);
                }
                map.put(key, api);
            }
            logger.info("{} API loaded for unit {}, total API count={}", new Object[]{Integer.valueOf(newApis.size()), unitCode, Integer.valueOf(plainApiMap.size())});
        }
    }

    private void throwDuplicationException(ApiInfo a, ApiInfo b) {
        String method1 = a.unitCode + "." + a.method;
        String method2 = b.unitCode + "." + b.method;
        String message = "API path conflication. path:" + a.path + ", methods:" + method1 + "," + method2;
        throw new PlainSystemException(message);
    }

    /**
     * Collects the APIs of one unit, returning an empty list when the unit has no registered API
     * object. Annotated methods are merged by method name from the topmost superclass down, so a
     * subclass declaration replaces or extends an ancestor's entry.
     */
    private List<ApiInfo> findApi(UnitModel unit, Map<Class<?>, Map<String, ApiInfo>> detected) {
        String unitCode = unit.getCode();
        Object object = Registry.optApi(unitCode);
        if (object == null) {
            return new ArrayList<>();
        }
        Map<String, ApiInfo> map = new HashMap<>();
        List<Class<?>> inheritanceChain = new ArrayList<>();
        // The walk starts at the object's superclass, so methods declared on the object's own
        // class are not scanned, and it stops before Object. Reaching a class that is already in
        // the cache copies its accumulated entries and ends the walk, because that map already
        // holds everything above it.
        for (Class<?> cls = object.getClass().getSuperclass(); cls != Object.class; cls = cls.getSuperclass()) {
            if ((detected != null) && (detected.containsKey(cls))) {
                map.putAll(detected.get(cls));
                break;
            }
            inheritanceChain.add(cls);
        }
        Set<Class<?>> validReturnTypes = new HashSet<>();
        validReturnTypes.add(JsonResult.class);
        validReturnTypes.add(XmlResult.class);
        validReturnTypes.add(TextResult.class);
        validReturnTypes.add(FileResult.class);
        // Iterates from the most distant ancestor to the nearest, so that later puts by method
        // name let the subclass declaration win.
        for (int i = inheritanceChain.size() - 1; i >= 0; i--) {
            Class<?> cls = inheritanceChain.get(i);
            ApiInfo info;
            for (Method method : cls.getDeclaredMethods()) {
                Api annotation = method.getAnnotation(Api.class);
                if (annotation != null) {
                    String methodName = method.getName();
                    // An inherited annotation merges with the ancestor's entry of the same name.
                    // Otherwise the new declaration replaces it completely and must give its own
                    // path.
                    if ((map.containsKey(methodName)) && (annotation.isInherited())) {
                        info = map.get(methodName).extend(annotation, method);
                    } else {
                        info = new ApiInfo(annotation, method);
                    }
                    if (StringUtil.isEmpty(info.path)) {
                        String message = "For new declared API, path should not be empty. method:" + method;
                        throw new PlainSystemException(message);
                    }
                    int mod = method.getModifiers();
                    if ((!Modifier.isPublic(mod)) || (Modifier.isStatic(mod))) {
                        String message = "API method should be public and non-static. method:" + method;
                        throw new PlainSystemException(message);
                    }
                    Class<?>[] paramTypes = method.getParameterTypes();
                    if ((paramTypes.length != 1) || (paramTypes[0] != ApiContext.class)) {
                        String message = "API method should has exactly one ApiContext parameter. method:" + method;
                        throw new PlainSystemException(message);
                    }
                    Class<?> returnType = method.getReturnType();
                    // Full-powers methods must return void, and normal methods must return an
                    // ApiResult subtype. Any other combination throws, so generateResponse can
                    // rely on one of its four result types being present.
                    if ((!info.isFullPowers) || (returnType == Void.TYPE)) {
                        if ((info.isFullPowers) || (ApiResult.class.isAssignableFrom(returnType))) {
                            map.put(methodName, info);
                        } else {
                            String message = "The return type of normal API should implement ApiResult. method:" + method;
                            throw new PlainSystemException(message);
                        }
                    } else {
                        String message = "The return type of full-powers API should be void. method:" + method;
                        throw new PlainSystemException(message);
                    }
                }
            }
            // Stores a copy of the map accumulated up to this class, so later changes by
            // subclasses do not alter what other units reuse from the cache.
            if (detected != null) {
                detected.put(cls, MapUtil.clone(map));
            }
        }
        List<ApiInfo> list = new ArrayList<>();
        // A relative path gets the unit code as a prefix, lowercased and with dots replaced by
        // slashes. A leading "/" marks an absolute path, which only has that slash stripped. For
        // example, unit "Qs.Demo" with path "list" gives "qs/demo/list", and "/ping" gives "ping".
        String prefix = unitCode.toLowerCase().replaceAll("\\.", "/") + "/";
        boolean isUnitApiEnabled = unit.isApiEnabled();
        for (ApiInfo info : map.values()) {
            // When the unit has its API disabled, only methods marked always-enabled are exposed.
            if ((isUnitApiEnabled) || (info.isAlwaysEnabled)) {
                // Works on a copy so that setting the path and unit does not change entries held
                // in the shared ancestor cache.
                info = new ApiInfo(info);
                info.path = (info.path.startsWith("/") ? info.path.substring(1) : prefix + info.path);
                info.unitCode = unitCode;
                list.add(info);
                logger.debug("API found: path={}, unit={}, method={}", new Object[]{info.path, unitCode, info.method});
            }
        }
        return list;
    }

    /**
     * Routing record for one API method: the resolved path, the owning unit, the method name and
     * the flags and formats that invoke and the response writers consult.
     */
    private static class ApiInfo {
        private String path;
        private String unitCode;
        private String method;
        private boolean isFullPowers;
        private boolean isTokenRequired;
        private boolean isAlwaysEnabled;
        private ApiRequestFormat requestFormat;
        private Class<?> returnType;
        private List<ApiAttribute> input;
        private List<ApiAttribute> output;

        /**
         * Copies every field. The attribute lists go through ListUtil.clone, so that extend can
         * append to the copy's lists.
         */
        public ApiInfo(ApiInfo another) {
            this.path = another.path;
            this.unitCode = another.unitCode;
            this.method = another.method;
            this.isFullPowers = another.isFullPowers;
            this.isTokenRequired = another.isTokenRequired;
            this.isAlwaysEnabled = another.isAlwaysEnabled;
            this.requestFormat = another.requestFormat;
            this.returnType = another.returnType;
            this.input = ListUtil.clone(another.input);
            this.output = ListUtil.clone(another.output);
        }

        /**
         * A DEFAULT request format is resolved to JSON here, so parseRequest never sees DEFAULT.
         */
        public ApiInfo(Api annotation, Method method) {
            this.path = annotation.path();
            this.method = method.getName();
            this.isFullPowers = annotation.isFullPowers();
            this.isTokenRequired = annotation.isTokenRequired();
            this.isAlwaysEnabled = annotation.isAlwaysEnabled();
            this.returnType = method.getReturnType();
            this.input = ListUtil.toList(annotation.input());
            this.output = ListUtil.toList(annotation.output());
            if (annotation.requestFormat() == ApiRequestFormat.DEFAULT) {
                this.requestFormat = ApiRequestFormat.JSON;
            } else {
                this.requestFormat = annotation.requestFormat();
            }
        }

        /**
         * Builds an overriding entry from this ancestor entry. Path and request format are
         * replaced only when the annotation sets them, the return type and token requirement
         * always come from the overriding method, and input/output attributes are appended to the
         * ancestor's. Full-powers and always-enabled stay as the ancestor declared them.
         */
        public ApiInfo extend(Api annotation, Method method) {
            ApiInfo result = new ApiInfo(this);
            result.returnType = method.getReturnType();
            result.isTokenRequired = annotation.isTokenRequired();
            ListUtil.addAll(result.input, (Object[]) annotation.input());
            ListUtil.addAll(result.output, (Object[]) annotation.output());
            if (!StringUtil.isEmpty(annotation.path())) {
                result.path = annotation.path();
            }
            if (annotation.requestFormat() != ApiRequestFormat.DEFAULT) {
                result.requestFormat = annotation.requestFormat();
            }
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("path=").append(this.path);
            sb.append(", unit=").append(this.unitCode);
            sb.append(", method=").append(this.method);
            sb.append(", isFullPowers=").append(this.isFullPowers);
            sb.append(", isTokenRequired=").append(this.isTokenRequired);
            sb.append(", isAlwaysEnabled=").append(this.isAlwaysEnabled);
            sb.append(", requestFormat=").append(this.requestFormat);
            sb.append(", input=").append(this.input);
            sb.append(", output=").append(this.output);
            sb.append("}");
            return sb.toString();
        }
    }
}
