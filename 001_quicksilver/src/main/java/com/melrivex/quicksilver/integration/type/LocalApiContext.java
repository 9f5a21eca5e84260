/*
 * Holds the state of one LocalAPI call: the API model, the servlet request and response, the
 * chosen language, the parsed JSON or XML body, uploaded file items and the user the call runs as.
 * A parser fills it and registers it per thread, and processors then read it and can ask for an
 * ActionContext. That ActionContext is built lazily from the same state and is also registered per
 * thread. Data and language must be set before the first getActionContext call, because later
 * changes do not reach an ActionContext that is already built.
 */
package com.melrivex.quicksilver.integration.type;

import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.XmlUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.BaseContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.integration.model.LocalApiModel;
import com.melrivex.quicksilver.user.UserHome;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.dom4j.Document;
import org.json.JSONObject;

/**
 * Context of LocalAPI invocation
 */
public class LocalApiContext extends BaseContext {
    /**
     * Per-thread slot for the current call's context, set by the request parser so code without a
     * reference to the context can still reach it.
     */
    private static ThreadLocal<LocalApiContext> threadInstance = new ThreadLocal<LocalApiContext>();

    private LocalApiModel api;
    private HttpServletRequest request;
    private HttpServletResponse response;

    private String language;
    private List<FileItem> fileItems = null;
    private UUID privilegeUserId;
    private ActionContext actionContext;

    private String requestText;
    private JSONObject jsonData;
    private Document xmlData;

    /**
     * Language starts as en-us and is replaced by the first Accept-Language entry, lowercased,
     * that LanguageHome accepts; if the first entry is rejected and the second accepted, the
     * second wins. Calls run as the administrator user until setPrivilegeUserId is called.
     */
    public LocalApiContext(LocalApiModel api, HttpServletRequest request, HttpServletResponse response) {
        this.api = api;
        this.request = request;
        this.response = response;

        this.language = "en-us";
        this.privilegeUserId = UserHome.ADMINISTRATOR;
        for (String language : RequestUtil.getAcceptLanguages(request)) {
            String lower = language.toLowerCase();
            if (LanguageHome.getDao().isValidCode(lower)) {
                this.language = lower;
                break;
            }
        }
    }

    public static LocalApiContext getThreadInstance() {
        return threadInstance.get();
    }

    public static void setThreadInstance(LocalApiContext context) {
        threadInstance.set(context);
    }

    public LocalApiModel getApi() {
        return api;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public UUID getPrivilegeUserId() {
        return privilegeUserId;
    }

    protected void setPrivilegeUserId(UUID privilegeUserId) {
        this.privilegeUserId = privilegeUserId;
    }

    /**
     * Built once on the first call, copying the request, response, language and user id as they
     * are at that moment. JSON arguments take precedence over XML, which is converted to JSON;
     * with neither, the arguments stay unset. The new context also becomes the thread's
     * ActionContext.
     */
    public ActionContext getActionContext() {
        if (actionContext == null) {
            ActionContext ac = new ActionContext();
            ac.setRequest(request);
            ac.setResponse(response);
            ac.setLanguage(language);
            ac.setUserId(privilegeUserId);
            ac.setFromWebService(true);
            if (jsonData != null) {
                ac.setArguments(jsonData);
            } else if (xmlData != null) {
                ac.setArguments(XmlUtil.toJsonObject(xmlData));
            }

            ActionContext.setThreadInstance(ac);
            actionContext = ac;
        }
        return actionContext;
    }

    public ServiceContext getServiceContext() {
        return getActionContext().getServiceContext();
    }

    public DaoContext getDaoContext() {
        return getActionContext().getDaoContext();
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public Document getXmlData() {
        return xmlData;
    }

    public void setXmlData(Document xmlData) {
        this.xmlData = xmlData;
    }

    public String getRequestText() {
        return requestText;
    }

    public void setRequestText(String requestText) {
        this.requestText = requestText;
    }

    /**
     * Returns the first uploaded file, or null when none was added.
     */
    public FileItem getFileItem() {
        return (fileItems == null || fileItems.isEmpty()) ? null : fileItems.get(0);
    }

    /**
     * With no files, a new empty list is returned, so adding to it stores nothing in this context;
     * use addFileItem instead.
     */
    public List<FileItem> getFileItems() {
        return fileItems == null ? new ArrayList<FileItem>() : fileItems;
    }

    public void addFileItem(FileItem fileItem) {
        if (fileItems == null) {
            fileItems = new ArrayList<FileItem>();
        }
        fileItems.add(fileItem);
    }

    @Override
    public String toString() {
        return "path=" + api.getPath() + ", queryString=" + request.getQueryString() + ", content=" + requestText;
    }
}
